/*
 * Binds the notification-list fragment layout to a Java object. The constructor maps the inflated
 * view tree into an array and keeps references to the drawer root, the navigation view, the
 * swipe-refresh container and the recycler view. The static inflate and bind methods end either in
 * DataBindingUtil or in the constructor through bind, which checks the root's layout tag first. A
 * dirty-flag word, guarded by locking on the binding, tracks pending work: invalidateAll sets it
 * and requests a rebind, and executeBindings clears it. The Notificacion variable is only stored
 * and returned.
 */
package ar.com.branonix.core.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.com.R;
import ar.com.branonix.core.notificaciones.data.Notificacion;
import ar.com.branonix.core.notificaciones.ui.MyDrawerLayout;

public class NotificacionFragmentListaBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings fills; for example nav_view goes
     * to slot 1, which the constructor casts to NavigationView.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        sViewsWithIds.put(R.id.nav_view, 1);
        sViewsWithIds.put(R.id.notificacionSwipeRefreshLayout, 2);
        sViewsWithIds.put(R.id.my_recycler_view, 3);
    }

    // views
    @NonNull
    public final MyDrawerLayout drawerLayout;
    @NonNull
    public final android.support.v7.widget.RecyclerView myRecyclerView;
    @NonNull
    public final NavigationView navView;
    @NonNull
    public final android.support.v4.widget.SwipeRefreshLayout notificacionSwipeRefreshLayout;
    // variables
    @Nullable
    private Notificacion mNotificacion;
    // dirty flag
    private  long mDirtyFlags = -1L;

    /**
     * Passes 0 to the superclass because the binding observes no fields. The array size of 4
     * covers slot 0 for the root plus the three id-mapped slots.
     */
    public NotificacionFragmentListaBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.drawerLayout = (MyDrawerLayout) bindings[0];
        // Clears the tag that mapBindings read from the root before setRootTag associates the root
        // view with this binding.
        this.drawerLayout.setTag(null);
        this.myRecyclerView = (android.support.v7.widget.RecyclerView) bindings[3];
        this.navView = (NavigationView) bindings[1];
        this.notificacionSwipeRefreshLayout = (android.support.v4.widget.SwipeRefreshLayout) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets the only bit this class uses, so hasPendingBindings reports true until
                // executeBindings clears the word.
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
        // Id 2 is the only variable this layout accepts. Any other id returns false, which tells
        // the caller that the variable does not belong here.
        if (2 == variableId) {
            setNotificacion((Notificacion) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Only stores the value: it sets no dirty bit and requests no rebind.
     */
    public void setNotificacion(@Nullable Notificacion Notificacion) {
        this.mNotificacion = Notificacion;
    }

    @Nullable
    public Notificacion getNotificacion() {
        return mNotificacion;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is never a change to react to.
        return false;
    }


    @Override
    protected void executeBindings() {
        // Copying and zeroing the flags under the lock leaves hasPendingBindings false once this
        // returns.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @NonNull
    public static NotificacionFragmentListaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static NotificacionFragmentListaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Lets DataBindingUtil inflate the layout, optionally attaching it to root, and build this
        // binding.
        return (NotificacionFragmentListaBinding)DataBindingUtil.<NotificacionFragmentListaBinding>inflate(inflater, R.layout.notificacion_fragment_lista, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static NotificacionFragmentListaBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static NotificacionFragmentListaBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attachment, then runs the same tag check as bind.
        return bind(inflater.inflate(R.layout.notificacion_fragment_lista, null, false), bindingComponent);
    }
    @NonNull
    public static NotificacionFragmentListaBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static NotificacionFragmentListaBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // A null or different tag fails the equals check and throws, so only roots of this layout
        // are accepted.
        if (!"layout/notificacion_fragment_lista_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new NotificacionFragmentListaBinding(bindingComponent, view);
    }
}
