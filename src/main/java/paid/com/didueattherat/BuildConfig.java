package paid.com.didueattherat;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
