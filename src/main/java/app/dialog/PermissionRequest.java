/*
 * A request is built with with, requestCode and permissions, and request then asks the system only
 * for the permissions not yet held. The answer the activity forwards to the static
 * onRequestPermissionsResult is sorted into granted, failed or denied. Both paths dispatch through
 * invoke, which uses reflection to find and call the matching handler method. A request with no
 * permissions counts as all granted.
 */
package app.dialog;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions. The outcome goes to the activity's no-argument method annotated
 * with the request code: @PermissionGranted when all are granted (at once when all are already
 * held), @PermissionFailed when one was refused with never-ask-again, @PermissionDenied when one
 * was refused otherwise. The activity forwards onRequestPermissionsResult to this class.
 */
public class PermissionRequest {

    private final Activity activity;
    /**
     * Stays 0 when requestCode is never called.
     */
    private int requestCode;
    /**
     * Never null, because permissions(null) also stores an empty array.
     */
    private String[] permissions = new String[0];

    private PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity);
    }

    public PermissionRequest requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionRequest permissions(String... permissions) {
        this.permissions = permissions == null ? new String[0] : permissions;
        return this;
    }

    public void request() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Only missing permissions are asked for; e.g. with camera held and storage missing,
            // the dialog shows storage alone, and granting it is enough for the granted handler.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            invoke(activity, PermissionGranted.class, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // A null or empty result array counts as refused, not granted.
        boolean refused = grantResults == null || grantResults.length == 0;
        boolean neverAskAgain = false;
        for (int i = 0; grantResults != null && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                refused = true;
                // Right after a refusal, having no rationale to show means the system will not ask
                // again; one such permission marks the whole request as failed.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    neverAskAgain = true;
                }
            }
        }
        // Failed wins over denied; e.g. [granted, refused-never-ask] gives Failed, [granted,
        // refused] gives Denied, and only all-granted gives Granted.
        if (!refused) {
            invoke(activity, PermissionGranted.class, requestCode);
        } else if (neverAskAgain) {
            invoke(activity, PermissionFailed.class, requestCode);
        } else {
            invoke(activity, PermissionDenied.class, requestCode);
        }
    }

    private static void invoke(Object target, Class<? extends Annotation> type, int requestCode) {
        // Walks up from the runtime class through its superclasses, stopping before Object, so
        // handlers declared in a base activity are found too.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Annotation annotation = method.getAnnotation(type);
                // Methods with parameters are skipped; the first match found is the only one
                // called, and with no match nothing happens.
                if (annotation != null && codeOf(annotation) == requestCode && method.getParameterTypes().length == 0) {
                    try {
                        // Makes private handler methods callable.
                        method.setAccessible(true);
                        method.invoke(target);
                    } catch (InvocationTargetException e) {
                        // Rethrows the handler's own runtime exception or error unwrapped; checked
                        // ones are wrapped in RuntimeException.
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        } else if (cause instanceof Error) {
                            throw (Error) cause;
                        }
                        throw new RuntimeException(cause);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Each annotation type declares its own requestCode, so the value is read after a cast to the
     * matching type.
     */
    private static int codeOf(Annotation annotation) {
        if (annotation instanceof PermissionGranted) {
            return ((PermissionGranted) annotation).requestCode();
        } else if (annotation instanceof PermissionDenied) {
            return ((PermissionDenied) annotation).requestCode();
        }
        return ((PermissionFailed) annotation).requestCode();
    }
}
