package com.dorrirel;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
