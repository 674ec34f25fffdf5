package air.com.hicmobile.medcoloyalty;

/* @generated */
public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE="air.com.hicmobile.medcoloyalty.permission.C2D_MESSAGE";
  }
}
