package com.example.toners;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
