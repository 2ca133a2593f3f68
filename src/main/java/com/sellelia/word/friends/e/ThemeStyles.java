package com.sellelia.word.friends.e;

public class ThemeStyles {
    public static final int DIALOG_THEME = android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
}
