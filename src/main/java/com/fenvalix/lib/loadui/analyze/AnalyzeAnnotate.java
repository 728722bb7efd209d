/*
 * Wires views into objects by reflection. Both findById overloads build a ViewFinder that searches
 * either the activity or a given root view, and hand it to bind, which fills every @FindById
 * field. onClick attaches one listener to each id in the class-level @OnClick annotation. Call
 * these after the layout is set, or the lookups return null.
 */
package com.fenvalix.lib.loadui.analyze;

import android.app.Activity;
import android.view.View;

import com.fenvalix.lib.loadui.annotate.FindById;
import com.fenvalix.lib.loadui.annotate.OnClick;

import java.lang.reflect.Field;

/**
 * 解析 @FindById / @OnClick 注解，绑定控件
 */
public class AnalyzeAnnotate {

    /**
     * 按 @FindById 为界面的字段赋值
     */
    public static void findById(final Activity target) {
        bind(target, new ViewFinder() {
            @Override
            public View find(int id) {
                return target.findViewById(id);
            }
        });
    }

    /**
     * 按 @FindById 为target的字段赋值，控件从root中查找
     */
    public static void findById(Object target, final View root) {
        bind(target, new ViewFinder() {
            @Override
            public View find(int id) {
                return root.findViewById(id);
            }
        });
    }

    /**
     * 为类上 @OnClick 列出的控件设置点击监听
     */
    public static void onClick(Activity target, View.OnClickListener listener) {
        OnClick onClick = target.getClass().getAnnotation(OnClick.class);
        if (onClick == null) {
            return;
        }
        for (int id : onClick.value()) {
            // Ids not found in the current layout are skipped without error.
            View view = target.findViewById(id);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    private static void bind(Object target, ViewFinder finder) {
        // Walks up the class hierarchy so superclass fields are bound too. It stops at Object or
        // at the first class whose name starts with "android.", which keeps framework classes out
        // of the scan.
        for (Class<?> clazz = target.getClass(); clazz != null && !clazz.getName().startsWith("android.") && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                FindById findById = field.getAnnotation(FindById.class);
                if (findById == null) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    // The found view is stored even when it is null. A view whose type does not
                    // fit the field makes Field.set throw IllegalArgumentException, which is not
                    // caught here.
                    field.set(target, finder.find(findById.value()));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private interface ViewFinder {
        View find(int id);
    }
}
