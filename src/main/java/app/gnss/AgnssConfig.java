package app.gnss;

import json.JsonKey;

public final class AgnssConfig {

    /**
     * Mapped to the JSON key "type". It defaults to "AGNSS".
     */
    @JsonKey("type")
    private String type = "AGNSS";
}
