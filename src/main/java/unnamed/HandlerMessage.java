package unnamed;

import android.os.Message;

/** A pooled holder of one android.os.Message (media3 SystemHandlerWrapper's SystemMessage). */
public final class HandlerMessage {
    public Message message;
}
