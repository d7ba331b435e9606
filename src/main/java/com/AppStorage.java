package com;

import java.io.File;

// SKELETON: compile-only placeholder, to be completed.
public final class AppStorage {
    public static File appDirectory = new File("/tmp");
}
