/*
 * Response wrapper for the theme list: a status code, a message read from key msg and the themes
 * array.
 */
package app.rallavio.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Theme {

    @SerializedName("status")
    public int status;

    @SerializedName("msg")
    public String message;


    @SerializedName("themes")
    public List<Themes> listThemes;

}
