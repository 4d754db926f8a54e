package com.dravefen.bigshot.free;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
