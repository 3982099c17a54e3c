package com.android.app.manager.xmpp;

import java.lang.reflect.Field;

public class XMPPUtil {

    public static void print(String mesg) {
        String name = Thread.currentThread().getName();
        System.out.println("xmpp=== > " + name + "  " + mesg);
    }

    public static void printTrace() {

        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        System.out.println("xmpp=== > Call StackTrace: ");
        for (int i = 0; i < st.length; i++) {
            System.out.println("xmpp=== > " + st[i]);
        }
    }

    public static void printTrace(Throwable e) {

        String name = Thread.currentThread().getName();
        if (e != null) {
            StackTraceElement[] st = e.getStackTrace();
            System.out.println("xmpp=== > " + name + "  Exception StackTrace: " + e.getMessage());
            for (int i = 0; i < st.length; i++) {
                System.out.println("xmpp=== > " + name + "  " + st[i]);
            }
        } else {
            System.out.println("xmpp=== > " + name + "  Exception:" + e);
        }
    }

    /**
     * print object fields values
     *
     * @param obj       the object for print filed
     * @param fieldName the fieldName wanna to get
     */
    public static void invokePrintField(Object obj, String fieldName) {
        if (obj == null || fieldName == null) return;
        Class clazz = obj.getClass();
        while (clazz != null && clazz != Object.class) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                boolean bool = field.isAccessible();
                field.setAccessible(true);
                Object value = field.get(obj);
                field.setAccessible(bool);
                System.out.println("xmpp=== > class: " + clazz.getName() + " " + fieldName + " : " + value);
            } catch (Exception e) {
            }
            clazz = clazz.getSuperclass();
        }
    }

}
