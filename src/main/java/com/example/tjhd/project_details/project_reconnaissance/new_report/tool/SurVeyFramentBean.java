package com.example.tjhd.project_details.project_reconnaissance.new_report.tool;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a survey form as the detail service gives it: its name and its items. An item of
 * layout "页内二级标题" is a heading whose own children are items. An item's logic is a list of
 * groups of rules: a rule shows the items named in its trigger when its conditions hold.
 */
public class SurVeyFramentBean {
    private String name;
    private List<Childbean> children;

    public String getName() {
        return name;
    }

    public List<Childbean> getChildren() {
        return children == null ? new ArrayList<>() : children;
    }

    public static class Childbean {
        private String id;
        private String name;
        private String layout_type;
        private String value;
        private String required;
        private String unit;
        private List<OptionBean> options;
        private List<List<LogicBean>> logic;
        private List<Childbean> children;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLayout_type() {
            return layout_type == null ? "" : layout_type;
        }

        public String getValue() {
            return value == null || value.equals("null") ? "" : value;
        }

        public boolean isRequired() {
            return "1".equals(required);
        }

        public String getUnit() {
            return unit == null ? "" : unit;
        }

        public List<OptionBean> getOptions() {
            return options == null ? new ArrayList<>() : options;
        }

        public List<List<LogicBean>> getLogic() {
            return logic == null ? new ArrayList<>() : logic;
        }

        public List<Childbean> getChildren() {
            return children == null ? new ArrayList<>() : children;
        }

        /** A choice of a choice item: the value saved and the name shown. */
        public static class OptionBean {
            private String value;
            private String name;

            public String getValue() {
                return value;
            }

            public String getName() {
                return name;
            }
        }

        public static class LogicBean {
            private List<TriggerBean> trigger;
            private List<ConditionBean> condition;

            public List<TriggerBean> getTrigger() {
                return trigger == null ? new ArrayList<>() : trigger;
            }

            public List<ConditionBean> getCondition() {
                return condition == null ? new ArrayList<>() : condition;
            }

            /** An item the rule shows. */
            public static class TriggerBean {
                private Integer form_item_id;

                public Integer getForm_item_id() {
                    return form_item_id;
                }
            }

            /** relation "AND" or "OR"; expression "eq": the item form_item_id holds option_value. */
            public static class ConditionBean {
                private String relation;
                private String expression;
                private Integer form_item_id;
                private String option_value;

                public String getRelation() {
                    return relation == null ? "" : relation;
                }

                public String getExpression() {
                    return expression == null ? "" : expression;
                }

                public Integer getForm_item_id() {
                    return form_item_id;
                }

                public String getOption_value() {
                    return option_value == null ? "" : option_value;
                }
            }
        }
    }
}
