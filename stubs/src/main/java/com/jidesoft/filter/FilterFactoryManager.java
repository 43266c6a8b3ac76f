/*
 * Stand-in for JIDE's FilterFactoryManager (commercial JIDE Grids, not served by any registry):
 * the FilterFactory objects offered per column class. The default instance offers "between" for
 * numbers and dates, and the periods today, yesterday, this/last week, month and year and
 * "month 0" to "month 11" for dates.
 */
package com.jidesoft.filter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

public class FilterFactoryManager {

    private static FilterFactoryManager _defaultInstance;

    private final Map<Class<?>, List<FilterFactory>> _factories = new HashMap<Class<?>, List<FilterFactory>>();

    public static synchronized FilterFactoryManager getDefaultInstance() {
        if (_defaultInstance == null) {
            _defaultInstance = createDefault();
        }
        return _defaultInstance;
    }

    public static synchronized void setDefaultInstance(FilterFactoryManager manager) {
        _defaultInstance = manager;
    }

    public void registerFilterFactory(Class<?> type, FilterFactory factory) {
        _factories.computeIfAbsent(type, t -> new ArrayList<FilterFactory>()).add(factory);
    }

    /** The factories of the class, or else of its nearest superclass that has some. */
    public List<FilterFactory> getFilterFactories(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            if (_factories.containsKey(c)) {
                return new ArrayList<FilterFactory>(_factories.get(c));
            }
        }
        return new ArrayList<FilterFactory>();
    }

    private static FilterFactoryManager createDefault() {
        FilterFactoryManager manager = new FilterFactoryManager();
        for (Class<?> type : new Class<?>[] { Integer.class, Long.class, Float.class, Double.class, Date.class, Calendar.class }) {
            manager.registerFilterFactory(type, factory("between", 2, p -> v -> compare(p[0], v) <= 0 && compare(v, p[1]) <= 0));
        }
        List<FilterFactory> dates = new ArrayList<FilterFactory>();
        dates.add(period("today", Calendar.DAY_OF_MONTH, 0));
        dates.add(period("yesterday", Calendar.DAY_OF_MONTH, -1));
        dates.add(period("thisWeek", Calendar.WEEK_OF_YEAR, 0));
        dates.add(period("thisMonth", Calendar.MONTH, 0));
        dates.add(period("thisYear", Calendar.YEAR, 0));
        dates.add(period("lastWeek", Calendar.WEEK_OF_YEAR, -1));
        dates.add(period("lastMonth", Calendar.MONTH, -1));
        dates.add(period("lastYear", Calendar.YEAR, -1));
        for (int month = 0; month < 12; month++) {
            final int m = month;
            dates.add(factory("month " + month, 0, p -> v -> calendar(v) != null && calendar(v).get(Calendar.MONTH) == m));
        }
        for (FilterFactory factory : dates) {
            manager.registerFilterFactory(Date.class, factory);
            manager.registerFilterFactory(Calendar.class, factory);
        }
        return manager;
    }

    private static FilterFactory factory(final String name, final int parameterCount,
            final Function<Object[], Predicate<Object>> builder) {
        return new FilterFactory() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public int getParameterCount() {
                return parameterCount;
            }

            @Override
            public Predicate<Object> createFilter(Object... parameters) {
                return builder.apply(parameters);
            }
        };
    }

    /** Dates in the current day, week, month or year (field), moved by offset such periods. */
    private static FilterFactory period(String name, final int field, final int offset) {
        return factory(name, 0, p -> {
            Calendar start = Calendar.getInstance();
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            if (field == Calendar.WEEK_OF_YEAR) {
                start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
            } else if (field == Calendar.MONTH) {
                start.set(Calendar.DAY_OF_MONTH, 1);
            } else if (field == Calendar.YEAR) {
                start.set(Calendar.DAY_OF_YEAR, 1);
            }
            start.add(field, offset);
            Calendar end = (Calendar) start.clone();
            end.add(field, 1);
            return v -> calendar(v) != null && !calendar(v).before(start) && calendar(v).before(end);
        });
    }

    /** The value as a Calendar, or null when it is no date. */
    private static Calendar calendar(Object value) {
        if (value instanceof Calendar || !(value instanceof Date)) {
            return value instanceof Calendar ? (Calendar) value : null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime((Date) value);
        return calendar;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int compare(Object o1, Object o2) {
        if (o1 == null || o2 == null) {
            return o1 == o2 ? 0 : 1;
        }
        if (o1 instanceof Number && o2 instanceof Number) {
            return Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue());
        }
        try {
            return ((Comparable) o1).compareTo(o2);
        } catch (ClassCastException e) {
            return 1;
        }
    }
}
