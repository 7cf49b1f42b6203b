/*
 * Feeds a RecyclerView with a list of notifications, inflating one data-bound row per item and
 * binding each Notificacion to it along with a colored category letter. Each row's holder forwards
 * taps and touch-helper selection to the OnAdapterInteractionListener by notification id and
 * position. A tap also marks an unread notification as read through the NotificacionesManager
 * singleton, which is fetched lazily and shared by all holders. Swipe and drag callbacks arrive at
 * onItemDismiss and onItemMove: a swipe deletes the notification, marks it unread or redraws the
 * row, and a drag reorders the backing list in place. Persistence failures are logged, and for
 * swipes they are also shown in an alert dialog.
 */
package ar.com.branonix.core.notificaciones.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.com.branonix.core.BR;
import ar.com.branonix.core.R;
import ar.com.branonix.core.db.storage.DKDBException;
import ar.com.branonix.core.notificaciones.NotificacionesManager;
import ar.com.branonix.core.notificaciones.data.Notificacion;
import ar.com.branonix.core.notificaciones.ui.utils.NotificacionesUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Adapter para la lista de notificaciones.
 */
public class NotificacionesAdapter extends RecyclerView.Adapter<NotificacionesAdapter.MyViewHolder> implements SimpleItemTouchHelperCallback.ItemTouchHelperAdapter {

    /**
     * Both callbacks receive the holder's adapter position, which RecyclerView reports as
     * NO_POSITION (-1) while a row is being removed or has not been laid out yet.
     */
    public interface OnAdapterInteractionListener {
        /**
         * Método para integrarse con el evento onClick de un item
         * @param idNotificacion id de la notificacion sobre el que se realizo el onClick.
         */
        void itemClick(String idNotificacion, int position);
        void itemSeleccionado(String id, int position);
    }

    private OnAdapterInteractionListener mListener;
    /**
     * Held by reference, not copied, so positions index into the caller's own list and onItemMove
     * reorders that same list.
     */
    private ArrayList<Notificacion> mDataset;
    private Context mContext;
    /**
     * Filled on first use by getNotificacionManager.
     */
    private NotificacionesManager notificacionesManager = null;

    /**
     * @param myDataset Lista de noticias a visualizar en la lista. No puede ser null.
     * @param listener Método para integrarse con el evento onClick de un item.No puede ser null.
     */
    public NotificacionesAdapter(ArrayList<Notificacion> myDataset, OnAdapterInteractionListener listener, Context context) {
        this.mDataset = myDataset;
        this.mContext = context;

        // Only the listener is validated; the dataset is taken as given.
        if(listener == null ){
            throw new IllegalArgumentException("El parametro OnAdapterInteractionListener no puede ser null.");
        }
        this.mListener = listener;
    }

    /**
     * Holds one row and remembers the Notificacion bound to it, so its listeners can report the id
     * without reading the adapter's list.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnGenericMotionListener
        , SimpleItemTouchHelperCallback.ItemTouchHelperViewHolder{
        private final ViewDataBinding binding;
        private TextView txtLetraCategoria;
        private Notificacion notificacion;


        public MyViewHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

            // Looked up once per holder and reused on every rebind, since a recycled holder is
            // bound to different notifications over time.
            txtLetraCategoria = (TextView) this.binding.getRoot().findViewById(R.id.letra_categoria);


            // The listeners sit on the row root, so a tap anywhere in the row reaches onClick.
            this.binding.getRoot().setOnClickListener(this);
            this.binding.getRoot().setOnLongClickListener(this);
            this.binding.getRoot().setOnGenericMotionListener(this);
        }

        public Notificacion getNotificacion() {
            return notificacion;
        }

        public void bindDatos(Notificacion notificacion) {
            this.binding.setVariable(BR.notificacion , notificacion);
            // Kept so that onClick and onItemSelected act on whatever this recycled holder
            // currently shows.
            this.notificacion = notificacion;
            // Shows the first letter of the notification's category description in its colors.
            NotificacionesUtils.setColorCategoria(mContext, notificacion, txtLetraCategoria);
        }

        @Override
        public void onClick(View v) {
            // Null only before the first bind.
            if(this.notificacion != null) {
                // The listener is notified before the read flag is written, whether or not that
                // write succeeds.
                NotificacionesAdapter.this.mListener.itemClick(notificacion.getId(), this.getAdapterPosition());
                // Only unread notifications trigger a write; a failure of any exception type is
                // only logged.
                if(!this.notificacion.isLeido()) {
                    try {
                        getNotificacionManager().modificarEstadoLeida(this.notificacion.getId(), true);
                    } catch (Exception e) {
                        Log.w("DKCORE", "No se ha podido cambiar el estado LEIDA de la notificacion " + this.notificacion.getId(), e);
                    }
                }
            }
        }

        @Override
        public boolean onGenericMotion(View v, MotionEvent event) {
            Log.w("DKCORE", "onGenericMotion------------");
            return false;
        }

        @Override
        public boolean onLongClick(View v) {
            Log.w("DKCORE", "onLongClick------------");
            // Returning false leaves the long press unconsumed.
            return false;
        }

        @Override
        public void onItemSelected() {
            Log.w("DKCORE", "onItemSelected------------");
            // Called by the touch helper callback when a row is picked up; forwards the bound id
            // and the current position.
            NotificacionesAdapter.this.mListener.itemSeleccionado(notificacion.getId(), this.getAdapterPosition());
        }

        @Override
        public void onItemClear() {
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row view itself; parent is still
        // passed so the row root's layout params are resolved.
        ViewDataBinding binding = DataBindingUtil.inflate(layoutInflater, R.layout.notificacion_item_list, parent, false);
        return new MyViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.bindDatos(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    private NotificacionesManager getNotificacionManager() {
        // The singleton is fetched on the first tap or swipe that needs it and reused afterwards.
        if (this.notificacionesManager == null) {
            this.notificacionesManager = NotificacionesManager.getInstancia();
        }
        return notificacionesManager;
    }

    @Override
    public void onItemDismiss(int position, int direccion) {
        /*
         * Dependiendo de la direccion del swipe, se elimina la notificacion
         * (direccion 4) o se marca como no leida
         */
        if (direccion == 4) {
            // The direction value 4 deletes through the manager by id; any other value goes to the
            // read/unread branch.
            eliminarNotificacion(mDataset.get(position));
        } else {
            // A read notification is marked unread; an unread one has nothing to change, so
            // notifyItemChanged rebinds the row and the swiped view is drawn again in its place.
            if (mDataset.get(position).isLeido()) {
                marcarNoLeidaNotificacion(mDataset.get(position));
            } else {
                notifyItemChanged(position);
            }
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Adjacent swaps carry the item step by step: moving 1 to 3 swaps (1,2) then (2,3), so the
        // item lands at 3 and the former 2 and 3 shift to 1 and 2.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mDataset, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mDataset, i, i - 1);
            }
        }
        // A single notifyItemMoved covers the whole chain of swaps.
        notifyItemMoved(fromPosition, toPosition);
    }

    private void eliminarNotificacion(Notificacion notificacion) {
        try {
            // Only DKDBException is caught here; any other exception propagates to the caller.
            getNotificacionManager().borrarNotificacion(notificacion.getId());
        } catch (DKDBException e) {
            Log.w("DKCORE", "No se pudo borrar la notificaicon con id " + notificacion.getId(), e);
            // AlertDialog needs a context that can show windows, such as an Activity, so mContext
            // must be one.
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            alert.setTitle(mContext.getResources().getString(R.string.titulo_notificacion));
            alert.setMessage(mContext.getResources().getString(R.string.msj_falta_perspectiva));
            alert.show();

        }
    }

    private void marcarNoLeidaNotificacion(Notificacion notificacion) {
        try {
            // Failure is handled the same way as in eliminarNotificacion.
            getNotificacionManager().modificarEstadoLeida(notificacion.getId(), false);
        } catch (DKDBException e) {
            Log.w("DKCORE", "No se pudo cambiar el estado a no-leida de la notificaicon con id " + notificacion.getId(), e);
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            alert.setTitle(mContext.getResources().getString(R.string.titulo_notificacion));
            alert.setMessage(mContext.getResources().getString(R.string.msj_falta_perspectiva));
            alert.show();

        }
    }

}
