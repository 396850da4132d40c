/*
 * Gson-mapped config whose serialized "type" field starts as "AGNSS".
 */
package app.gnss;

import com.google.gson.annotations.SerializedName;

public final class AgnssConfig {

    @SerializedName("type")
    private String type = "AGNSS";
}
