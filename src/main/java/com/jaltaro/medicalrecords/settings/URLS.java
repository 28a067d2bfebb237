package com.jaltaro.medicalrecords.settings;

public class URLS {

    /**
     * Keeps the trailing slash because each endpoint below appends its script name with no leading
     * slash. The system property medicalrecords.base_url points it at another server, such as the
     * clinic API stand-in on this machine.
     */
    private static final String BASE_URL = System.getProperty("medicalrecords.base_url", "https://clinic-api.example/api/mobile/");

    /**
     * @return api url to make login with the user
     */
    public static String LOGIN_URL() {
        return BASE_URL + "account.php?method=login";
    }

    /**
     * @return url to return the list of all medical records
     */
    public static String GET_MEDICAL_RECORDS_URL() {
        // Same script as the patient calls; only the method query parameter picks the action.
        return BASE_URL + "patients.php?method=get_folders";
    }

    /**
     * @return url to get all patients
     */
    public static String GET_PATIENTS_URL() {
        return BASE_URL + "patients.php?method=get_patient_list";
    }

    /**
     * @return url to upload an image as a new record
     */
    public static String UPLOAD_IMAGE_URL() {
        return BASE_URL + "patients.php?method=add_record";
    }
}
