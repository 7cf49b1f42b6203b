package ar.com.branonix.actas.ui;

import android.content.Intent;

import ar.com.R;
import ar.com.branonix.core.db.sync.DKDBConstantes;
import ar.com.branonix.core.ui.custom.screen.AbstractListMenuScreen;
import ar.com.branonix.core.ui.custom.screen.DeKaBrowserFilter;
import ar.com.branonix.core.ui.custom.screen.DekaForm;

import java.util.Vector;

/**
 * Menu de actas, cuyas opciones se generan en forma dinamica a partir de categorias y tablas.
 */
public class ListMenuDinamico extends AbstractListMenuScreen
{
    /**
     * Vector de tipo MenuBO en donde se irán guardando en el método inicializarVectorMenues las
     * opciones que se mostrarán en el menú.
     */
    private Vector<MenuBO> opcionesMenu = new Vector<>();

    /**
     * Añade para mostrar (o no) la opción "atrás".
     */
    private boolean opcionAtras = false;

    /**
     * Returns the same vector instance as getOpcionesMenu, so options appended later by
     * inicializarVectorMenues are visible through both methods.
     */
    @Override
    protected Vector inicializarVectorMenuesDesdeClaseHija()
    {
        return opcionesMenu;
    }

    @Override
    protected Vector<MenuBO> getOpcionesMenu()
    {
        return opcionesMenu;
    }

    /**
     * Agrega al menú una opción por cada hijo (categoría o tabla) de la categoría indicada.
     * @param categoriaMenu Categoría cuyos hijos se muestran como opciones.
     * @return El vector de opciones del menú.
     */
    protected Vector<MenuBO> inicializarVectorMenues(CategoriaMenu categoriaMenu)
    {
        // A category built with the two-argument constructor has null children, and size() here
        // then throws NullPointerException.
        Vector hijos = categoriaMenu.getHijos();
        int cantidadHijos = hijos.size();

        MenuBO opcion;
        for (int i = 0; i < cantidadHijos; i++)
        {
            Object hijo = hijos.elementAt(i);
            opcion = null;

            // Only categories and tables produce an option. Any other child type adds a null
            // element to the vector.
            if (hijo instanceof CategoriaMenu)
            {
                CategoriaMenu hijoCategoria = (CategoriaMenu) hijo;
                opcion = new MenuBO(hijoCategoria.getNombre(), R.drawable.icon_tabla, getActionAbrirCategoria(hijoCategoria));
            }
            else if (hijo instanceof TablaMenu)
            {
                TablaMenu hijoTabla = (TablaMenu) hijo;
                opcion = new MenuBO(hijoTabla.getNombre(), R.drawable.icon_tabla, getActionAltaRegistro(hijoTabla.getNombre(), hijoTabla.getEntidad()));
            }

            // Options are appended to the field without clearing it first, so calling this twice
            // repeats every option.
            opcionesMenu.addElement(opcion);

        }

        // When enabled, the back option always goes after all child options.
        if (opcionAtras)
            opcionesMenu.addElement(getOpcionAtras());

        return opcionesMenu;
    }

    /**
     * Implementa el "Algoritmo de Inserción" para ordenar los hijos de menor a mayor según su orden.
     * @param opcionPadre Opción cuyos hijos se ordenan; el vector ordenado reemplaza al original.
     */
    protected void ordenarCategoriasYTablas(OrdenOpcionMenu opcionPadre)
    {
        // Only the direct children are reordered. Sub-categories keep their own order until this
        // method is called on each of them. Tables return null children and are left as they are.
        Vector vectorHijos = opcionPadre.getHijos();

        if (vectorHijos != null && vectorHijos.size() != 0)
        {
            // The initial capacity equals the child count. The sorted vector never holds more than
            // that, so the inner loop always reaches the free slot at index size().
            Vector vectorOrdenado = new Vector(vectorHijos.size());
            OrdenOpcionMenu opcionDesordenada;
            for (int a = 0; a < vectorHijos.size(); a++)
            {
                // Every child must implement OrdenOpcionMenu, or this cast throws
                // ClassCastException.
                opcionDesordenada = (OrdenOpcionMenu) vectorHijos.elementAt(a);

                OrdenOpcionMenu opcionOrdenada;
                for (int b = 0; b < vectorOrdenado.capacity(); b++)
                {
                    opcionOrdenada = null;

                    if (vectorOrdenado.size() > b)
                        opcionOrdenada = (OrdenOpcionMenu) vectorOrdenado.elementAt(b);

                    // A null slot means the end of the sorted part has been reached, so the
                    // element is appended there.
                    if (opcionOrdenada != null)
                    {
                        // Strict comparison: an element whose order equals an already placed one
                        // goes before it, so ties come out in reverse input order. Example: orders
                        // 3, 1, 2 give [3], then [1, 3], then [1, 2, 3].
                        if (opcionDesordenada.getOrden() > opcionOrdenada.getOrden())
                            continue;
                    }

                    vectorOrdenado.insertElementAt(opcionDesordenada, b);
                    break;
                }
            }

            opcionPadre.setHijos(vectorOrdenado);
        }

    }

    /**
     * Método auxiliar. Devuelve el objeto necesario para mostrar la opción Atrás.
     */
    private MenuBO getOpcionAtras()
    {
        return new MenuBO("Atras", 0, getActionAtras());
    }

    /**
     * Método auxiliar. Devuelve el delegado necesario para que se ejecute la acción de cancelar la
     * operación.
     */
    private Action getActionAtras()
    {
        return new Action()
        {
            @Override
            public void ejecutar(String tipo, int position)
            {
                finish();
            }
        };
    }

    /**
     * Devuelve la acción que abre el formulario o el navegador de la entidad indicada.
     * @param titulo Título de la pantalla a abrir.
     * @param entidad Entidad/tabla a mostrar.
     */
    protected Action getActionAltaRegistro(final String titulo, final String entidad)
    {
        return new Action()
        {
            @Override
            public void ejecutar(String tipo, int position)
            {
                Intent intent;
                // The comparison ignores case. Any value other than "formulario" opens the filter
                // browser, and a null tipo throws NullPointerException.
                if (tipo.equalsIgnoreCase("formulario"))
                {
                    intent = new Intent(mycontext, DekaForm.class);
                    intent.putExtra("entidad", entidad);
                    intent.putExtra("titulo", titulo);
                    startActivity(intent);
                }
                else
                {
                    intent = new Intent(mycontext, DeKaBrowserFilter.class);
                    intent.putExtra("titulo",titulo);
                    intent.putExtra("entidad", entidad);
                    // The browser always receives the normal entity type and the browser perspective.
                    intent.putExtra(DeKaBrowserFilter.BROWSER_TIPO_ENTIDAD, DeKaBrowserFilter.TIPO_ENTIDAD_NORMAL);
                    intent.putExtra(DKDBConstantes.PERSPECTIVE, DKDBConstantes.PERSPECTIVE_TYPE_BROWSER);
                    startActivity(intent);
                }
            }
        };
    }

    /**
     * Método auxiliar encargado de instanciar un objeto de tipo Action, con el propósito de ser
     * retornado para luego ser utilizado para definir el comportamiento que ejecutará una opción
     * del menú.
     * @param categoria Instancia <code>CategoriaMenu</code> asociada a la opción.
     * @return Retorna una implementación de <code>Action</code> que por ahora no realiza ninguna
     * operación.
     */
    private Action getActionAbrirCategoria(CategoriaMenu categoria)
    {
        return new Action()
        {
            @Override
            public void ejecutar(String tipo, int position)
            {
            }
        };
    }

    /**
     * Interfaz.
     * Contrato que deben respectar las clases que requieran mantener una lista de hijos la cual
     * será posteriormente ordenada (de menor a mayor) mediante el atributo/propiedad <b>orden</b>.
     */
    private interface OrdenOpcionMenu
    {
        public int getOrden();

        public void setHijos(Vector hijos);

        public Vector getHijos();
    }

    /**
     * Representa a una tabla como opción del menú y especifica la manera de abrir un formulario de
     * alta/edición.
     */
    protected static class TablaMenu implements OrdenOpcionMenu
    {
        /**
         * Nombre de la entidad/tabla.
         */
        private String nombre;

        /**
         * Entidad/tabla cuyos datos serán editados en el formulario.
         */
        private String entidad;

        /**
         * Valor que nos indica cuál será la posición de aparición de una determinada categoría/tabla dentro de un
         * mismo nivel del menú.
         */
        private int orden;

        public TablaMenu(String nombre, String entidad, int orden)
        {
            this.nombre = nombre;
            this.entidad = entidad;
            this.orden = orden;
        }

        public String getNombre() { return nombre; }

        public String getEntidad() { return entidad; }

        public int getOrden() { return orden; }

        /**
         * Returning null makes ordenarCategoriasYTablas skip tables.
         */
        @Override
        public Vector getHijos() { return null; }

        /**
         * Tables are leaves, so any attempt to assign children fails at once.
         */
        @Override
        public void setHijos(Vector hijos) { throw new UnsupportedOperationException("Este metodo no deberia ser llamado para el caso de un TablaMenu, porque este tipo de objeto no puede tener hijos."); }
    }

    /**
     * Representa a una categoría del menú, que puede contener otras categorías y tablas.
     */
    protected static class CategoriaMenu implements OrdenOpcionMenu
    {
        private String nombre;

        private Vector hijos;

        private int orden;

        public CategoriaMenu(String nombre, int orden)
        {
            this.nombre = nombre;
            this.orden = orden;
        }

        /**
         * The child vector is stored as given and is neither copied nor checked.
         */
        public CategoriaMenu(String nombre, Vector hijos, int orden)
        {
            this.nombre = nombre;
            this.hijos = hijos;
            this.orden = orden;
        }

        public String getNombre() { return nombre; }

        @Override
        public void setHijos(Vector vector) { hijos = vector; }

        @Override
        public Vector getHijos() { return hijos; }

        @Override
        public int getOrden() { return orden; }
    }
}
