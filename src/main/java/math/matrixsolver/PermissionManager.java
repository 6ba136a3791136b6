/*
 * Sorts a runtime permission for an activity into one of three int codes: already granted, ask
 * now, or refused before. A granted permission returns at once. Otherwise the rationale check
 * separates the other two, and its true answer means the user has denied this permission earlier.
 */
package math.matrixsolver;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionManager {

  public static final int PERMISSION_ALREADY_GRANTED = 0;
  public static final int NEED_TO_ASK_FOR_PERMISSION = 1;
  public static final int USER_DOESNT_WANT_TO_GIVE_PERMISSION = 2;

  private PermissionManager(){

  }

  public static int checkIfNeedToRequestPermission(Activity activity, String permission) {
    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
      // Android answers true here only after an earlier denial.
      if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
        return USER_DOESNT_WANT_TO_GIVE_PERMISSION;
      } else {
        return NEED_TO_ASK_FOR_PERMISSION;
      }
    } else {
      return PERMISSION_ALREADY_GRANTED;
    }
  }

}
