/*
 * Plain holder for one drawer row: its text and the drawable resource id of its icon.
 */
package com.mirorio.dev.openwhatsapp.navigationDrawer;

public class DrawerItem {
    public String title;
    public int iconRes;
}
