package unnamed;

import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

/** androidx's ActivityResultContract, whose parseResult LifecycleBinder calls as (data, resultCode). */
public abstract class ViewModelHolder extends ActivityResultContract<Object, Object> {
    public Object parseResult(Intent data, int resultCode) {
        return parseResult(resultCode, data);
    }
}
