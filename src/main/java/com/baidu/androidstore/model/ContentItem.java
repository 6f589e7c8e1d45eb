package com.baidu.androidstore.model;

import com.baidu.json.JsonObject;

public class ContentItem {
    private ArtistInfoOv group;
    private Ringtone ringtone;
    private int type;
    private int resourceId;

    /**
     * Any type other than 14 or 15 leaves type at 0 and both group and ringtone null. resource_id
     * is read either way, so check getType before using group or ringtone.
     */
    public static ContentItem fromEntry(JsonObject entry) {
        ContentItem resource = new ContentItem();
        int type = entry.getIntValue("type");
        // type 15 carries a group, type 14 a ringtone
        if (type == 15) {
            resource.type = type;
            resource.group = ArtistInfoOv.fromLibraryEntry(entry.getObjectValue("data"));
        } else if (type == 14) {
            resource.type = type;
            resource.ringtone = Ringtone.fromEntry(entry.getObjectValue("data"));
        }
        resource.resourceId = entry.getIntValue("resource_id");
        return resource;
    }

    public ArtistInfoOv getPayload() {
        return group;
    }

    public Ringtone getRingtone() {
        return ringtone;
    }

    public int getType() {
        return type;
    }
}
