/*
 * Response shape with no annotations, so the JSON keys match the field names; its nested Themes
 * has no selection flag, unlike the top-level Themes class.
 */
package app.rallavio.model;

import java.util.List;

public class NativeTheme {

    public int status;
    public String message;
    public List<Themes> listThemes;

    public static class Themes {

        public String id;
        public String name;
        public String themeImage;
        public String packagename;
        public String playstore;
        public boolean isNative;
    }

}
