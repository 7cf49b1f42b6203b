package ar.com;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ar.com.pelsarel.claroforms";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "versionClaroProduccion";
  public static final int VERSION_CODE = 2525;
  public static final String VERSION_NAME = "2.5.2.5";
  // Fields from product flavor: versionClaroProduccion
  public static final String FLAVOR_empresa = "claro";
  public static final String FLAVOR_entorno = "produccion";
  public static final String FLAVOR_version = "version";
}
