package in.dormeria.dormeria.model;

/**
 * The update details handed to CheckAllBack.onSuccess.
 */
public class UpdateAppInfo {
}
