/*
 * Fills one notification row from a Notificacion object. The constructor maps the row's views into
 * an array. setNotificacion stores the object, marks it dirty and requests a rebind.
 * executeBindings then reads title, subtitle, category text, short date, favourite and read flags
 * from the object and pushes them into the views. The read flag picks two derived values: whether
 * the "new" mark is visible and which background colour the row gets. A dirty-flag word, guarded
 * by locking on the binding, links the setters to executeBindings.
 */
package ar.com.branonix.core.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.com.branonix.core.R;
import ar.com.branonix.core.notificaciones.data.Notificacion;

public class NotificacionItemListBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // Views without bindings get slots 7 to 9 by id. Slots 0 to 6 belong to the bound views,
        // whose tags are cleared in the constructor.
        sViewsWithIds.put(R.id.guideline_v_75, 7);
        sViewsWithIds.put(ar.com.R.id.letra_categoria, 8);
        sViewsWithIds.put(R.id.separador, 9);
    }

    // views
    @NonNull
    public final android.widget.ToggleButton btnFavorito;
    @NonNull
    public final ConstraintLayout clLayoutMain;
    @NonNull
    public final Guideline guidelineV75;
    @NonNull
    public final android.widget.TextView letraCategoria;
    @NonNull
    public final android.widget.TextView marcaNueva;
    @NonNull
    public final View separador;
    @NonNull
    public final android.widget.TextView textCategoria;
    @NonNull
    public final android.widget.TextView textViewFecha;
    @NonNull
    public final android.widget.TextView textViewSubtitulo;
    @NonNull
    public final android.widget.TextView textViewTitulo;
    // variables
    @Nullable
    private Notificacion mNotificacion;
    // dirty flag
    private  long mDirtyFlags = -1L;

    public NotificacionItemListBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // A size of 10 covers slots 0 through 9.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.btnFavorito = (android.widget.ToggleButton) bindings[6];
        // Bound views lose their binding tag once they are captured, so later lookups do not see
        // it.
        this.btnFavorito.setTag(null);
        this.clLayoutMain = (ConstraintLayout) bindings[0];
        this.clLayoutMain.setTag(null);
        this.guidelineV75 = (Guideline) bindings[7];
        this.letraCategoria = (android.widget.TextView) bindings[8];
        this.marcaNueva = (android.widget.TextView) bindings[1];
        this.marcaNueva.setTag(null);
        this.separador = (View) bindings[9];
        this.textCategoria = (android.widget.TextView) bindings[5];
        this.textCategoria.setTag(null);
        this.textViewFecha = (android.widget.TextView) bindings[4];
        this.textViewFecha.setTag(null);
        this.textViewSubtitulo = (android.widget.TextView) bindings[3];
        this.textViewSubtitulo.setTag(null);
        this.textViewTitulo = (android.widget.TextView) bindings[2];
        this.textViewTitulo.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 means "refresh everything" and 0x1 means "the variable changed".
                // executeBindings tests the mask 0x3, so either bit triggers the same full
                // refresh.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (2 == variableId) {
            setNotificacion((Notificacion) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * A null argument is accepted: the next rebind then shows null texts, an unchecked favourite
     * toggle, a visible "new" mark and the unread colour.
     */
    public void setNotificacion(@Nullable Notificacion Notificacion) {
        this.mNotificacion = Notificacion;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of property id 2, the same id setVariable accepts, before scheduling
        // the rebind.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Nullable
    public Notificacion getNotificacion() {
        return mNotificacion;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults are what the views receive when notificacion is null, since the reads
        // below are then skipped.
        boolean notificacionFavorito = false;
        int notificacionLeidoViewINVISIBLEViewVISIBLE = 0;
        java.lang.String notificacionTitulo = null;
        boolean notificacionLeido = false;
        java.lang.String notificacionSubtitulo = null;
        java.lang.String notificacionCategoriadesc = null;
        // Reads the field once into a local so that all values come from the same object, even if
        // setNotificacion runs concurrently.
        Notificacion notificacion = mNotificacion;
        int notificacionLeidoClLayoutMainAndroidColorNotificacionLeidaClLayoutMainAndroidColorNotificacionNoLeida = 0;
        java.lang.String notificacionFechaCorta = null;

        if ((dirtyFlags & 0x3L) != 0) {



                if (notificacion != null) {
                    // read notificacion.titulo
                    notificacionTitulo = notificacion.getTitulo();
                    // read notificacion.subtitulo
                    notificacionSubtitulo = notificacion.getSubtitulo();
                    // read notificacion.categoriadesc
                    notificacionCategoriadesc = notificacion.getCategoriadesc();
                    // read notificacion.fechaCorta
                    notificacionFechaCorta = notificacion.getFechaCorta();
                    // read notificacion.favorito
                    notificacionFavorito = notificacion.isFavorito();
                    // read notificacion.leido
                    notificacionLeido = notificacion.isLeido();
                }
            // These bits record which branch of the read flag was taken; they are set only on the
            // local copy, never on mDirtyFlags.
            if ((dirtyFlags & 0x3L) != 0) {
                if (notificacionLeido) {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x4L;
                        dirtyFlags |= 0x10L;
                }
            }

                // read notificacion.leido ? View.INVISIBLE : View.VISIBLE
                notificacionLeidoViewINVISIBLEViewVISIBLE = ((notificacionLeido) ? (View.INVISIBLE) : (View.VISIBLE));
                // read notificacion.leido ? @color/notificacion_leida : @color/notificacion_no_leida
                notificacionLeidoClLayoutMainAndroidColorNotificacionLeidaClLayoutMainAndroidColorNotificacionNoLeida = ((notificacionLeido) ? (getColorFromResource(clLayoutMain, R.color.notificacion_leida)) : (getColorFromResource(clLayoutMain, R.color.notificacion_no_leida)));
        }
        // Every bound view is written on each pass, whichever of the two bits caused it.
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.btnFavorito, notificacionFavorito);
            // The colour int is wrapped in a drawable because the background setter takes a
            // Drawable.
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.clLayoutMain, android.databinding.adapters.Converters.convertColorToDrawable(notificacionLeidoClLayoutMainAndroidColorNotificacionLeidaClLayoutMainAndroidColorNotificacionNoLeida));
            // Visibility is set directly on the view, without a binding adapter.
            this.marcaNueva.setVisibility(notificacionLeidoViewINVISIBLEViewVISIBLE);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.textCategoria, notificacionCategoriadesc);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.textViewFecha, notificacionFechaCorta);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.textViewSubtitulo, notificacionSubtitulo);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.textViewTitulo, notificacionTitulo);
        }
    }
    @NonNull
    public static NotificacionItemListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static NotificacionItemListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Uses the layout id from the ar.com R class, while the static id map above takes two of
        // its ids from ar.com.branonix.core.R.
        return (NotificacionItemListBinding)DataBindingUtil.<NotificacionItemListBinding>inflate(inflater, ar.com.R.layout.notificacion_item_list, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static NotificacionItemListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static NotificacionItemListBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent, then goes through bind so the root tag is still checked.
        return bind(inflater.inflate(ar.com.R.layout.notificacion_item_list, null, false), bindingComponent);
    }
    @NonNull
    public static NotificacionItemListBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static NotificacionItemListBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag. A null tag also fails and throws, and the message
        // includes the tag that was found.
        if (!"layout/notificacion_item_list_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new NotificacionItemListBinding(bindingComponent, view);
    }
}
