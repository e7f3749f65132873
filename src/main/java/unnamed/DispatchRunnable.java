package unnamed;

/** A Runnable that posts one event, chosen by kind, with two arguments. */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public DispatchRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (kind) {
            case 8:
                ((EventDispatcher) first).listener.onVideoInputFormatChanged(((InputFormat) second).format, null);
                return;
            case 6: {
                // Used by UiFlowCollector: the update card's progress fill, sized once the track is laid out.
                UpdateViews views = (UpdateViews) first;
                android.view.ViewGroup.LayoutParams params = views.progressFill.getLayoutParams();
                params.width = views.progressTrack.getWidth() * ((DownloadProgress) second).percent / 100;
                views.progressFill.setLayoutParams(params);
                return;
            }
            default:
                throw new IllegalStateException("DispatchRunnable kind " + kind);
        }
    }
}
