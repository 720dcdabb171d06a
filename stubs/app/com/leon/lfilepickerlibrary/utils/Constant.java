// Stand-in for LFilePicker (com.leon:lfilepickerlibrary), which the registry does not serve.
package com.leon.lfilepickerlibrary.utils;

public final class Constant {
    /** The picked files' paths (ArrayList<String>) in the result Intent. */
    public static final String RESULT_INFO = "paths";

    private Constant() {
    }
}
