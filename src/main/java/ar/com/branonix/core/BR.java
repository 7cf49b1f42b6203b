package ar.com.branonix.core;

/**
 * A convenience class to access resources in the layout as by-products of the
 * resource compilation.
 */
public class BR {
  /**
   * In data binding, id 0 (_all) refers to every bound property.
   */
  public static final int _all = 0;

  public static final int eventHandler = 1;

  public static final int notificacion = 2;

  public BR() {
  }
}
