package ara.adrija.mines;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
