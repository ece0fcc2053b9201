/*
 * Plain mutable static fields that screens write and read to pass values to one another without
 * intents. They start as null, false or empty on each process start and are lost when the process
 * ends. Nothing synchronizes access to them.
 */
package com.mivenix.colegiovasconcelos.Utils;

import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.PhotoGridDataResponsePojo;

import java.util.ArrayList;

/** Values shared between screens for the life of the process. */
public class Constants {
    /** Push registration token sent with login. */
    public static String GCM_REG_ID;
    /** Set by the splash screen when the server's sidebar version is newer than the saved one. */
    public static boolean flag_side_bar_updated;
    /** true when the back key on the home screen closes the app. */
    public static boolean flag_close_app;
    /** user_id of the student chosen for attendance, leave, forms and settings. */
    public static String attendance_user_id;
    /** Images of the open album, paged by the full-screen viewer. */
    public static ArrayList<PhotoGridDataResponsePojo> photoGridDataResponsePojos = new ArrayList<>();
    /**
     * These two have no default: album_name and folder_name read null until some screen assigns
     * them.
     */
    public static String album_name;
    public static String folder_name;
}
