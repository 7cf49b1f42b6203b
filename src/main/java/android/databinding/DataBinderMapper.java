package android.databinding;

import android.view.View;

import ar.com.branonix.core.R;
import ar.com.branonix.core.databinding.NotificacionFragmentListaBinding;
import ar.com.branonix.core.databinding.NotificacionItemListBinding;

/**
 * Hand-written in place of the class the data-binding compiler generates: maps the app's two
 * data-binding layouts to their binding classes for DataBindingUtil.
 */
class DataBinderMapper {

    static final int TARGET_MIN_SDK = 14;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.notificacion_item_list) {
            return NotificacionItemListBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.notificacion_fragment_lista) {
            return NotificacionFragmentListaBinding.bind(view, bindingComponent);
        }
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/notificacion_item_list_0":
                return R.layout.notificacion_item_list;
            case "layout/notificacion_fragment_lista_0":
                return R.layout.notificacion_fragment_lista;
            default:
                return 0;
        }
    }

    String convertBrIdToString(int id) {
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }

    private static class InnerBrLookup {
        static String[] sKeys = new String[]{
                "_all",
                "eventHandler",
                "notificacion"};
    }
}
