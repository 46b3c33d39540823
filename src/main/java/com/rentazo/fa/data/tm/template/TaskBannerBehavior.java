package com.rentazo.fa.data.tm.template;

import com.google.common.base.Strings;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.layout.TMLayout;

import java.util.Arrays;

/**
 * When a view shows the banner of its tasks: never, when a task arrives, or always. Each id is
 * the string stored in layouts and templates for that behavior.
 */
public enum TaskBannerBehavior {
    DISABLED("task_banner_disabled"),
    AUTO_SHOW("task_banner_auto_show"),
    ALWAYS_SHOW("task_banner_always_show");

    static final String TASK_BANNER_BEHAVIOR_LID = "task_banner_behavior_lid";

    private final String id;

    TaskBannerBehavior(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * @return the behavior of the id, AUTO_SHOW for any other text
     */
    public static TaskBannerBehavior behaviorFrom(String id) {
        return Arrays.stream(values()).filter(b -> b.id.equals(id)).findFirst().orElse(AUTO_SHOW);
    }

    public static boolean isBehaviorFound(BasketType basketType, String templateName, TemplateLayout templateLayout) {
        return !Strings.isNullOrEmpty(templateLayout.getString(basketType, key(templateName)));
    }

    public static TaskBannerBehavior readBehavior(BasketType basketType, String templateName, TemplateLayout templateLayout) {
        return behaviorFrom(templateLayout.getString(basketType, key(templateName)));
    }

    public static TemplateBuilder writeBehavior(TemplateBuilder templateBuilder, TaskBannerBehavior behavior) {
        templateBuilder.putString(key(templateBuilder.getNameId()), behavior.getId());
        return templateBuilder;
    }

    private static String key(String templateName) {
        return TMLayout.LID_JOINER.join(templateName, TASK_BANNER_BEHAVIOR_LID);
    }
}
