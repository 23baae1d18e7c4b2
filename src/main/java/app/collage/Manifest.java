package app.collage;

/**
 * Holds the permission name string used for C2DM messaging.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission for the C2DM message
         */
        public static final String C2D_MESSAGE = "com.example.photocollage.permission.C2D_MESSAGE";
    }
}
