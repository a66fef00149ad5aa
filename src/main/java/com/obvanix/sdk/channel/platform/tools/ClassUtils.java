/*
 * Creates objects, calls methods and reads static fields by class and member names given as
 * strings, using Java reflection. Each helper first loads the class with Class.forName. Checked
 * reflection failures are caught and become a null or false result after a stack trace or a
 * PlatformLog message, so callers must test the result instead of catching exceptions.
 * createNewInstance chooses an implementation at run time and falls back to a default class name
 * when the preferred one cannot be loaded.
 */
package com.obvanix.sdk.channel.platform.tools;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射工具类
 */
public class ClassUtils {


    /**
     * Builds a fresh instance on every call, then invokes the method on it. getDeclaredMethod only
     * finds methods declared on the class itself, not inherited ones. A null result can mean
     * failure, a void method, or a method that returned null.
     */
    public static Object invokeMethod(String className, String methodName, Object[] parameter, Class<?>... parameterTypes) {
        try {
            Class<?> clazz = Class.forName(className);

            // Needs an accessible no-argument constructor; otherwise the InstantiationException or
            // IllegalAccessException handlers below take over.
            Object object = clazz.newInstance();
            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            Object result = method.invoke(object, parameter);
            return result;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * className may name a supertype of ob that declares the method. The null check comes before
     * any class loading, so a missing target costs no lookup.
     */
    public static Object invokeMethodOnExistObject(Object ob, String className, String methodName, Object[] parameter, Class<?>... parameterTypes) {
        try {

            if (ob == null) {
                PlatformLog.d("invokeMethodOnExistObject: [" + ob + "] is null");
                return null;
            }
            Class<?> clazz = Class.forName(className);

            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);

            Object result = method.invoke(ob, parameter);
            return result;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Object invokeStaticMethod(String className, String methodName, Object[] parameter, Class<?>... parameterTypes) {
        try {
            Class<?> clazz = Class.forName(className);

            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            // A null receiver only works for static methods. For an instance method, invoke throws
            // NullPointerException, which none of these handlers catch.
            Object result = method.invoke(null, parameter);
            return result;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * parameter is never read; only the name and the parameter types decide the match.
     * getDeclaredMethod throws instead of returning null, so the check below always passes once
     * the lookup succeeds.
     */
    public static Boolean findMethod(String className, String methodName, Object[] parameter, Class<?>... parameterTypes) {
        try {
            Class<?> clazz = Class.forName(className);


            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            if (method != null) {
                return true;
            }
        } catch (Exception e) {

            PlatformLog.d("Class[" + className + "]:method : [" + methodName + "] didn't find!");
        }
        return false;
    }

    public static Object getStaticField(String className, String FieldName) {

        try {
            Class<?> clazz = Class.forName(className);
            // Unlike the method helpers, getField finds only public fields, including inherited
            // ones.
            Field field = clazz.getField(FieldName);
            return field.get(null);

        } catch (Exception e) {
            PlatformLog.d("Class[" + className + "]:FieldName : [" + FieldName + "] didn't find!");
            return null;
        }
    }

    /**
     * 安全得方式去实例化对象
     *
     * @param NewclassName  优先寻找的类所在的包名
     * @param BaseClassName 假设上面寻找的类名无法找到默认使用的类名
     * @param puginName     产调参数中的iml名字
     * @return 创建的实例，失败时返回null
     */
    public static Object createNewInstance(String NewclassName, String BaseClassName, String puginName) {
        try {
            // Example: NewclassName "a.b" and puginName "Pay" give "a.b.Pay".
            String clazz = NewclassName + "." + puginName;
            Class.forName(clazz);
            // Reached only when the class loads, so the preferred class replaces the default.
            BaseClassName = clazz;
        } catch (Exception e) {
            PlatformLog.d("fun[+" + puginName + "] Class[" + NewclassName + "]: didn't find!,use default [" + BaseClassName + "]");
        }

        try {
            // The raw Class yields an untyped Object that the caller has to cast.
            Class finalclass = Class.forName(BaseClassName);
            return finalclass.newInstance();
        } catch (Exception e) {
            PlatformLog.e(e);
            PlatformLog.e("can not create [" + puginName + "] iml");
        }
        return null;
    }


}
