/*
 * Holds four string constants in the nested Text class, each computed once when Text is
 * initialized by passing the output of o through c.
 */
package com.dorbefen.locationmanager;

public class Constants {
    public static class Text {
        /**
         * o keys its keystream on a stack frame, so running these initializers from other code can
         * change the values.
         */
        public static final String a = ActivityRecognitionService$BackgroundGeolocationService$2.c(Constants$ActivityRecognitionService$BackgroundGeolocationService$2.o(""));
        public static final String b = ActivityRecognitionService$BackgroundGeolocationService$2.c(Constants$ActivityRecognitionService$BackgroundGeolocationService$2.o(""));
        public static final String c = ActivityRecognitionService$BackgroundGeolocationService$2.c(Constants$ActivityRecognitionService$BackgroundGeolocationService$2.o(""));
        public static final String d = ActivityRecognitionService$BackgroundGeolocationService$2.c(Constants$ActivityRecognitionService$BackgroundGeolocationService$2.o(""));
    }
}
