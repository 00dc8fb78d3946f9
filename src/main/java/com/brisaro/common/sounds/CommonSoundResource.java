package com.brisaro.common.sounds;

/**
 * A sound to load: either a packaged raw resource id (Type.ID) or a file path (Type.STRING).
 */
public class CommonSoundResource {

    public enum Type {
        ID,
        STRING
    }

    private final Type type;
    private final int resourceId;
    private final String path;

    public CommonSoundResource(int resourceId) {
        this.type = Type.ID;
        this.resourceId = resourceId;
        this.path = null;
    }

    public CommonSoundResource(String path) {
        this.type = Type.STRING;
        this.resourceId = 0;
        this.path = path;
    }

    public Type getType() {
        return type;
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getPath() {
        return path;
    }
}
