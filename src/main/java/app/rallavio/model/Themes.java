/*
 * One theme entry parsed from JSON, with keys renamed by the annotations; being Serializable, an
 * instance can be written by Java serialization, for example into an Intent extra.
 */
package app.rallavio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Themes implements Serializable {

    @SerializedName("theme_id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("theme_image")
    public String themeImage;

    @SerializedName("package")
    public String packagename;

    @SerializedName("playstore_url")
    public String playstore;

    public boolean isNative;
    public boolean isSelected;


    /**
     * Gson uses this no-arg constructor, so isNative and isSelected stay false unless the JSON
     * carries those keys.
     */
    public Themes() {
        this.isNative = false;
        this.isSelected = false;
    }
}
