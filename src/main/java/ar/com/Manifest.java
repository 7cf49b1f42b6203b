/*
 * Holds the name of the custom C2D_MESSAGE permission as a constant.
 */
package ar.com;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "ar.com.pelsarel.claroforms.permission.C2D_MESSAGE";
  }
}
