package kd.bd.mpdm.common.mftorder.utils;

import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description 工作日历工具类
 */
public class CalendarUtils {

    /**
     * Returns the date when it is a working day of the org's calendar, else the next working day at the
     * same time of day. The project holds no calendar data, so every org works Monday to Friday.
     */
    public static Date getRecentleWorkDate(DynamicObject org, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        while (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            calendar.add(Calendar.DATE, 1);
        }
        return calendar.getTime();
    }
}
