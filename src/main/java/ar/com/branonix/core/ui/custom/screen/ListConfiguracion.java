/*
 * Shows the stored semi-constant settings as a grid of "caption: value" rows and lets the user
 * edit one at a time. init pulls the settings table from the database through a lazily created
 * manager and copies it into array_semiconst, which the inner adapter reads. Tapping a row records
 * its index in optionMenuSelec and opens FormConstantes with that item. When that screen returns
 * an item, actualizarRow writes it back at the same index and redraws the grid.
 */
package ar.com.branonix.core.ui.custom.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.R;
import ar.com.branonix.core.db.storage.DkSemiconstManager;
import ar.com.branonix.core.db.storage.SemiConsBO;
import ar.com.branonix.core.ui.custom.component.grid.ExpandableHeightGridView;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ListConfiguracion extends AppCompatActivity{

	/**
	 * Backing list for the adapter; each grid position is an index into this vector.
	 */
	private Vector<SemiConsBO> array_semiconst;
	private Hashtable<String, SemiConsBO> semiconstantes = null; 
	private ExpandableHeightGridView gridView;
	private DkSemiconstManager semiMgr;
	/**
	 * Index of the row last tapped, or -1 before any tap; actualizarRow writes the edited item at
	 * this index.
	 */
	protected int optionMenuSelec=-1;
	private CustomImageAdapter myadapter=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_semiconstantes);
        if(getActionBar()!=null)
            getActionBar().setIcon(R.drawable.icon_home);
		init();
		// Restored after init so that a pending edit result still targets the row tapped before
		// the activity was recreated.
		if (savedInstanceState != null)
			optionMenuSelec = savedInstanceState.getInt("optionMenuSelec", -1);
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("optionMenuSelec", optionMenuSelec);
	}

	private void init(){
		setTitle(getResources().getString(R.string.s_configuracion));
		array_semiconst = new Vector<SemiConsBO>();
		semiconstantes = getValores();
		// When the table is null or empty the grid is never bound, so gridView and myadapter stay
		// null.
		if (semiconstantes != null && semiconstantes.size()>0){
			// Rows follow the Hashtable's key enumeration order, which is not sorted by key or
			// caption.
			Enumeration<String> e = getValores().keys();
			while (e.hasMoreElements()) {
				SemiConsBO sbo = semiconstantes.get(e.nextElement());
				array_semiconst.add(sbo);
			}
			gridView = (ExpandableHeightGridView) findViewById(R.id.gridview_semicons);
			myadapter = new CustomImageAdapter(this);
			gridView.setAdapter(myadapter);
			gridView.setExpanded(true);
		}
	}
	
	private Hashtable<String, SemiConsBO> getValores(){
		return getSemiMgr().getSemiconstantesFromDB();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

        menu.add(Menu.NONE, DkCoreConstants.MENU_ID_VOLVER, 1, "Volver");
		return true;
	}

	private void onOpenEdit(SemiConsBO semi){
		Intent intent = new Intent(this, FormConstantes.class);
		intent.putExtra("DKSEMIC", semi);
		startActivityForResult(intent, DkCoreConstants.ACTIVITY_RESULT_LISTCONFIGURACION);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int menuid = item.getItemId();
		switch (menuid) {
		// Falls through into default, which only breaks; every item, handled or not, reports true.
		case DkCoreConstants.MENU_ID_VOLVER: finish(); 
		default: break;
		}
		return true;
	}
	
	private DkSemiconstManager getSemiMgr(){
		if (semiMgr == null)
			semiMgr = new DkSemiconstManager();
		return semiMgr;
	}

	public class CustomImageAdapter extends BaseAdapter {
	    public Activity context;
	    public LayoutInflater inflater;

	    public CustomImageAdapter(Activity context) {
	        super();
	        this.context = context;
	        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }

	    public class ViewHolder {
	        TextView txtName;
	        LinearLayout linlay;
	    }

	    public int getCount() {
	        return array_semiconst.size();
	    }

	    /**
	     * Returns the position itself rather than the SemiConsBO; the row text reads
	     * array_semiconst directly.
	     */
	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(final int position, View convertView, ViewGroup parent) {
	        ViewHolder holder;
	        if (convertView == null) {
	            holder = new ViewHolder();
	            convertView = inflater.inflate(R.layout.grid_semiconstante_item, null);
	            holder.linlay = (LinearLayout) convertView.findViewById(R.id.l_cuerpo_semicons);
	            holder.txtName = (TextView) convertView.findViewById(R.id.textView_semicons);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }

	        // The position is stored as the view id so the click listener can read it back; a
	        // recycled view gets the id of the row it now shows.
	        holder.linlay.setId(position);
	        holder.txtName.setText(array_semiconst.get(position).getCaption()+": "+array_semiconst.get(position).getValor());
	           
	        holder.linlay.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	             // For example, tapping the third row gives id 2, so optionMenuSelec becomes 2 and
	             // that item is sent for editing.
	             optionMenuSelec = v.getId();
	             onOpenEdit(array_semiconst.get(optionMenuSelec));
	            }
	        });
	        return convertView;
	    }
	}
	
	/**
	 * Replaces the element at optionMenuSelec with the returned copy and refreshes the grid; it
	 * always returns true.
	 */
	public boolean actualizarRow(SemiConsBO semi){
		array_semiconst.setElementAt(semi, optionMenuSelec);
		myadapter.notifyDataSetChanged();
 	    gridView.invalidateViews();
 	    gridView.invalidate();
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for the request code sent by onOpenEdit that carry a data intent are
		// applied; a result without data leaves the row unchanged.
		if (requestCode == DkCoreConstants.ACTIVITY_RESULT_LISTCONFIGURACION && data != null){
			SemiConsBO semi = (SemiConsBO) data.getSerializableExtra("DKSEMIC");
 	        actualizarRow(semi);
		}
	}

}
