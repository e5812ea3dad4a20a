package com.brareto.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * @return 今天 yyyy-MM-dd 固定十位 AccountVerifyManager 按第十位切分
     */
    public static String nowDay() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
