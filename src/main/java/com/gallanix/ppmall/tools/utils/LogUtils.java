package com.gallanix.ppmall.tools.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * 项目通用的log类<br>
 * 上线前需要更改相应的开关常量.
 * <p>
 * 提供了log分类功能，作者分类、模块分类。
 * <p>
 * 作者分类基于toggle机制，已注册{@link LogAuthor}的作者的log默认都能打印，若要屏蔽某个或者某几个作者的log，
 * 则只需要将相应作者所对应枚举值的toggle设置为false即可<br>
 * 
 * 模块分类用法与作者分类相同，见{@link LogModule}
 */
public final class LogUtils {
    private LogUtils() {
    }

    // 调试控制开关
    public static boolean TOGGLE_TOTAL = false;
    // 各级别开关：error>w>i>d>v
    private static boolean TOGGLE_ERROR = TOGGLE_TOTAL;
    /**
     * These copy TOGGLE_TOTAL once, when the class initializes; changing TOGGLE_TOTAL later does
     * not switch any level on or off.
     */
    private static boolean TOGGLE_WARN = TOGGLE_TOTAL;
    private static boolean TOGGLE_INFO = TOGGLE_TOTAL;
    private static boolean TOGGLE_DEBUG = TOGGLE_TOTAL;
    private static boolean TOGGLE_VERBOSE = TOGGLE_TOTAL;
    // 作者控制开关
    private static boolean AUTHOR_TOGGLE = true;
    // 模块控制开关
    private static boolean MODULE_TOGGLE = true;

    /**
     * 该方法已过时<br>
     * 使用默认的{@code module}直接通过{@link Log#e(String, String)}输出<br>
     * 
     * @param tag
     *            log的tag
     * @param msg
     *            注释
     */
    @Deprecated
    public static void e(String tag, String msg) {
        // Deprecated path: checks only the level and DEFAULT module toggles, ignores author
        // toggles, and logs under the caller's tag as given.
        if (TOGGLE_ERROR && LogModule.DEFAULT.isToggleOn()) {
            // With MODULE_TOGGLE on, the message gets a bracketed module prefix, e.g. "[默认] msg".
            Log.e(tag, (MODULE_TOGGLE) ? ("[" + LogModule.DEFAULT.getModule() + "] " + msg) : msg);
        }
    }

    /**
     * 通过使用默认的{@code tag} , {@code module} 调用{@code e(author, "", LogModule.DEFAULT, msg)}<br>
     * 
     * @param author
     *            {@link LogUtils.LogAuthor}
     * @param msg
     *            注释
     */
    public static void e(LogAuthor author, String msg) {
        // An empty tag makes log() fall back to the author name as the tag.
        e(author, "", LogModule.DEFAULT, msg);
    }

    /**
     * 通过使用默认的{@code module} 调用{@code e(author, tag, LogModule.DEFAULT, msg)}<br>
     * 
     * @param author
     *            {@link LogUtils.LogAuthor}
     * @param tag
     *            {@code  AUTHOR_TOGGLE == false }时可使用{@code tag}字符串用以区分作者
     * @param msg
     *            注释
     */
    public static void e(LogAuthor author, String tag, String msg) {
        // The tag is only used when AUTHOR_TOGGLE is false and the tag is not empty; otherwise the
        // author name replaces it.
        e(author, tag, LogModule.DEFAULT, msg);
    }

    /**
     * 通过使用默认的{@code tag} 调用{@code e(author, "", module, msg)}<br>
     * 
     * @param author
     *            {@link LogUtils.LogAuthor}
     * @param module
     *            {@link LogUtils.LogModule}
     * @param msg
     *            注释
     */
    public static void e(LogAuthor author, LogModule module, String msg) {
        // Same as the full overload with an empty tag, so the author name becomes the tag.
        e(author, "", module, msg);
    }

    /**
     * 根据给定参数输出log<br>
     * 若{@code TOGGLE_ERROR == false}直接返回<br>
     * 若被路由到{@link #log(int, LogAuthor, String, LogModule, String)},其{@code logType} = 6
     * 
     * @param author
     *            {@link LogUtils.LogAuthor}
     * @param tag
     *            {@code  AUTHOR_TOGGLE == false }时可使用{@code tag}字符串用以区分作者
     * @param module
     *            {@link LogUtils.LogModule}
     * @param msg
     *            注释
     */
    public static void e(LogAuthor author, String tag, LogModule module, String msg) {
        // The level toggle is checked here before log() runs, so a disabled level never builds the
        // prefixed message.
        if (TOGGLE_ERROR) {
            // Log.ERROR is 6; log() switches on this constant to choose the Log method.
            log(Log.ERROR, author, tag, module, msg);
        }
    }

    /**
     * 该方法已过时<br>
     * 使用默认的{@code module}直接通过{@link Log#w(String, String)}输出<br>
     * 
     * @param tag
     *            log的tag
     * @param msg
     *            注释
     */
    @Deprecated
    public static void w(String tag, String msg) {
        // Deprecated path: bypasses author toggles and log(), so the author name never replaces
        // the tag.
        if (TOGGLE_WARN && LogModule.DEFAULT.isToggleOn()) {
            Log.w(tag, (MODULE_TOGGLE) ? ("[" + LogModule.DEFAULT.getModule() + "] " + msg) : msg);
        }
    }

    /**
     * 通过使用默认的{@code tag} , {@code module} 调用{@code w(author, "", LogModule.DEFAULT, msg)}<br>
     * 
     * @param author
     *            {@link LogUtils.LogAuthor}
     * @param msg
     *            注释
     */
    public static void w(LogAuthor author, String msg) {
        // An empty tag makes log() use the author name as the tag.
        w(author, "", LogModule.DEFAULT, msg);
    }

    /**
     * 通过使用默认的{@code module} 调用{@code w(author, tag, LogModule.DEFAULT, msg)}<br>
     * 
     * @param author
     *            {@link LogUtils.LogAuthor}
     * @param tag
     *            {@code  AUTHOR_TOGGLE == false }时可使用{@code tag}字符串用以区分作者
     * @param msg
     *            注释
     */
    public static void w(LogAuthor author, String tag, String msg) {
        w(author, tag, LogModule.DEFAULT, msg);
    }

    /**
     * 通过使用默认的{@code tag} 调用{@code w(author, "", module, msg)}<br>
     * 
     * @param author
     *            {@link LogUtils.LogAuthor}
     * @param module
     *            {@link LogUtils.LogModule}
     * @param msg
     *            注释
     */
    public static void w(LogAuthor author, LogModule module, String msg) {
        // Same as the full overload with an empty tag.
        w(author, "", module, msg);
    }

    /**
     * 根据给定参数输出log<br>
     * 若{@code TOGGLE_WARN == false}直接返回<br>
     * 若被路由到{@link #log(int, LogAuthor, String, LogModule, String)},其{@code logType} = 5
     * 
     * @param author
     *            {@link LogUtils.LogAuthor}
     * @param tag
     *            {@code  AUTHOR_TOGGLE == false } 时可使用{@code tag}字符串用以区分作者
     * @param module
     *            {@link LogUtils.LogModule}
     * @param msg
     *            注释
     */
    public static void w(LogAuthor author, String tag, LogModule module, String msg) {
        // The level toggle is checked before log(), so disabled warnings cost nothing beyond this
        // test.
        if (TOGGLE_WARN) {
            // Log.WARN is 5.
            log(Log.WARN, author, tag, module, msg);
        }
    }

    /**
     * 该方法已过时<br>
     * 使用默认的{@code module}直接通过{@link Log#i(String, String)}输出<br>
     * 
     * @param tag
     *            log的tag
     * @param msg
     *            注释
     */
    @Deprecated
    public static void i(String tag, String msg) {
        // Deprecated path: checks only the level and DEFAULT module toggles; author toggles are
        // ignored.
        if (TOGGLE_INFO && LogModule.DEFAULT.isToggleOn()) {
            Log.i(tag, (MODULE_TOGGLE) ? ("[" + LogModule.DEFAULT.getModule() + "] " + msg) : msg);
        }
    }

    /**
     * 通过使用默认的{@code tag} , {@code module} 调用{@code i(author, "", LogModule.DEFAULT, msg)}<br>
     * 
     * @param author
     *            {@link LogUtils.LogAuthor}
     * @param msg
     *            注释
     */
    public static void i(LogAuthor author, String msg) {
        // An empty tag makes log() use the author name as the tag.
        i(author, "", LogModule.DEFAULT, msg);
    }

    /**
     * 通过使用默认的{@code module} 调用{@code i(author, tag, LogModule.DEFAULT, msg)}<br>
     * 
     * @param author
     *            {@link LogUtils.LogAuthor}
     * @param tag
     *            {@code  AUTHOR_TOGGLE == false }时可使用{@code tag}字符串用以区分作者
     * @param msg
     *            注释
     */
    public static void i(LogAuthor author, String tag, String msg) {
        i(author, tag, LogModule.DEFAULT, msg);
    }

    /**
     * 通过使用默认的{@code tag} 调用{@code i(author, "", module, msg)}<br>
     * 
     * @param author
     *            {@link LogUtils.LogAuthor}
     * @param module
     *            {@link LogUtils.LogModule}
     * @param msg
     *            注释
     */
    public static void i(LogAuthor author, LogModule module, String msg) {
        // Same as the full overload with an empty tag.
        i(author, "", module, msg);
    }

    /**
     * 根据给定参数输出log<br>
     * 若{@code TOGGLE_INFO == false}直接返回<br>
     * 若被路由到{@link #log(int, LogAuthor, String, LogModule, String)},其{@code logType} = 4
     * 
     * @param author
     *            {@link LogUtils.LogAuthor}
     * @param tag
     *            {@code  AUTHOR_TOGGLE == false } 时可使用{@code tag}字符串用以区分作者
     * @param module
     *            {@link LogUtils.LogModule}
     * @param msg
     *            注释
     */
    public static void i(LogAuthor author, String tag, LogModule module, String msg) {
        if (TOGGLE_INFO) {
            // Log.INFO is 4.
            log(Log.INFO, author, tag, module, msg);
        }
    }

    /**
     * 该方法已过时<br>
     * 使用默认的{@code module}直接通过{@link Log#d(String, String)}输出<br>
     * 
     * @param tag
     *            log的tag
     * @param msg
     *            注释
     */
    @Deprecated
    public static void d(String tag, String msg) {
        // Deprecated path: checks only the level and DEFAULT module toggles; author toggles are
        // ignored.
        if (TOGGLE_DEBUG && LogModule.DEFAULT.isToggleOn()) {
            Log.d(tag, (MODULE_TOGGLE) ? ("[" + LogModule.DEFAULT.getModule() + "] " + msg) : msg);
        }
    }

    /**
     * 通过使用默认的{@code tag} , {@code module} 调用{@code d(author, "", LogModule.DEFAULT, msg)}<br>
     * 
     * @param author
     *            {@link LogUtils.LogAuthor}
     * @param msg
     *            注释
     */
    public static void d(LogAuthor author, String msg) {
        // An empty tag makes log() use the author name as the tag.
        d(author, "", LogModule.DEFAULT, msg);
    }

    /**
     * 通过使用默认的{@code module} 调用{@code d(author, tag, LogModule.DEFAULT, msg)}<br>
     * 
     * @param author
     *            {@link LogUtils.LogAuthor}
     * @param tag
     *            {@code  AUTHOR_TOGGLE == false }时可使用{@code tag}字符串用以区分作者
     * @param msg
     *            注释
     */
    public static void d(LogAuthor author, String tag, String msg) {
        d(author, tag, LogModule.DEFAULT, msg);
    }

    /**
     * 通过使用默认的{@code tag} 调用{@code d(author, "", module, msg)}<br>
     * 
     * @param author
     *            {@link LogUtils.LogAuthor}
     * @param module
     *            {@link LogUtils.LogModule}
     * @param msg
     *            注释
     */
    public static void d(LogAuthor author, LogModule module, String msg) {
        // Same as the full overload with an empty tag.
        d(author, "", module, msg);
    }

    /**
     * 根据给定参数输出log<br>
     * 若{@code TOGGLE_DEBUG == false}直接返回<br>
     * 若被路由到{@link #log(int, LogAuthor, String, LogModule, String)},其{@code logType} = 3
     * 
     * @param author
     *            {@link LogUtils.LogAuthor}
     * @param tag
     *            {@code  AUTHOR_TOGGLE == false } 时可使用{@code tag}字符串用以区分作者
     * @param module
     *            {@link LogUtils.LogModule}
     * @param msg
     *            注释
     */
    public static void d(LogAuthor author, String tag, LogModule module, String msg) {
        if (TOGGLE_DEBUG) {
            // Log.DEBUG is 3.
            log(Log.DEBUG, author, tag, module, msg);
        }
    }

    /**
     * 该方法已过时<br>
     * 使用默认的{@code module}直接通过{@link Log#v(String, String)}输出<br>
     * 
     * @param tag
     *            log的tag
     * @param msg
     *            注释
     */
    @Deprecated
    public static void v(String tag, String msg) {
        // Deprecated path: checks only the level and DEFAULT module toggles; author toggles are
        // ignored.
        if (TOGGLE_VERBOSE && LogModule.DEFAULT.isToggleOn()) {
            Log.v(tag, (MODULE_TOGGLE) ? ("[" + LogModule.DEFAULT.getModule() + "] " + msg) : msg);
        }
    }

    /**
     * 通过使用默认的{@code tag} , {@code module} 调用{@code v(author, "", LogModule.DEFAULT, msg)}<br>
     * 
     * @param author
     *            {@link LogUtils.LogAuthor}
     * @param msg
     *            注释
     */
    public static void v(LogAuthor author, String msg) {
        // An empty tag makes log() use the author name as the tag.
        v(author, "", LogModule.DEFAULT, msg);
    }

    /**
     * 通过使用默认的{@code module} 调用{@code v(author, tag, LogModule.DEFAULT, msg)}<br>
     * 
     * @param author
     *            {@link LogUtils.LogAuthor}
     * @param tag
     *            {@code  AUTHOR_TOGGLE == false }时可使用{@code tag}字符串用以区分作者
     * @param msg
     *            注释
     */
    public static void v(LogAuthor author, String tag, String msg) {
        v(author, tag, LogModule.DEFAULT, msg);
    }

    /**
     * 通过使用默认的{@code tag} 调用{@code v(author, "", module, msg)}<br>
     * 
     * @param author
     *            {@link LogUtils.LogAuthor}
     * @param module
     *            {@link LogUtils.LogModule}
     * @param msg
     *            注释
     */
    public static void v(LogAuthor author, LogModule module, String msg) {
        // Same as the full overload with an empty tag.
        v(author, "", module, msg);
    }

    /**
     * 根据给定参数输出log<br>
     * 若{@code TOGGLE_VERBOSE == false}直接返回<br>
     * 若被路由到{@link #log(int, LogAuthor, String, LogModule, String)},其{@code logType} = 2
     * 
     * @param author
     *            {@link LogUtils.LogAuthor}
     * @param tag
     *            {@code  AUTHOR_TOGGLE == false } 时可使用{@code tag}字符串用以区分作者
     * @param module
     *            {@link LogUtils.LogModule}
     * @param msg
     *            注释
     */
    public static void v(LogAuthor author, String tag, LogModule module, String msg) {
        if (TOGGLE_VERBOSE) {
            // Log.VERBOSE is 2, the lowest level this class routes.
            log(Log.VERBOSE, author, tag, module, msg);
        }
    }

    /**
     * 根据给定参数，输出log
     * 
     * @param logType
     *            {@link Log}的级别(即verbose, debug, info, warn, error)
     * @param author
     *            {@link LogUtils.LogAuthor}
     * @param tag
     *            {@code  AUTHOR_TOGGLE == false } 时可使用{@code tag}字符串用以区分作者
     * @param module
     *            {@link LogUtils.LogModule}
     * @param msg
     *            注释
     */
    private static void log(int logType, LogAuthor author, String tag, LogModule module, String msg) {
        // 若作者或者模块已关闭，则直接返回
        if (!(author.isToggleOn() && module.isToggleOn())) {
            // Both the author and the module must be on; either one being off drops the message. A
            // null author or module throws NullPointerException here.
            return;
        }
        // 若关闭作者调试开关并且tag不为空时，才使用tag，而不使用AuthorMsg
        String tagStr = (AUTHOR_TOGGLE || TextUtils.isEmpty(tag)) ? author.getAuthor() : tag;
        // A null msg is written as "null", e.g. "[网络操作] null".
        String msgStr = MODULE_TOGGLE ? ("[" + module.getModule() + "] " + msg) : msg;
        // Only the five levels are mapped; any other logType, such as Log.ASSERT, is dropped
        // without output.
        switch (logType) {
            case Log.VERBOSE:
                Log.v(tagStr, msgStr);
                break;
            case Log.DEBUG:
                Log.d(tagStr, msgStr);
                break;
            case Log.INFO:
                Log.i(tagStr, msgStr);
                break;
            case Log.WARN:
                Log.w(tagStr, msgStr);
                break;
            case Log.ERROR:
                Log.e(tagStr, msgStr);
                break;
            default:
                break;
        }
    }

    /**
     * 日志阅读模块分类<br>
     */
    public enum LogModule {
        /**
         * 默认的日志阅读分类<br>
         * 若是处于之前没有分类的日志阅读，可以选择使用之
         */
        DEFAULT {
            // The module text written inside the brackets of the message prefix.
            @Override
            public String getModule() {
                return "默认";
            }

            @Override
            public boolean isToggleOn() {
                // Always on, so the deprecated methods and the default overloads print whenever
                // their level toggle is on.
                return true;
            }
        },
        /**
         * 默认的日志阅读分类<br>
         * 此类型针对数据库操作类
         */
        DEFAULT_DATABASE {
            @Override
            public String getModule() {
                return "数据库操作";
            }

            @Override
            public boolean isToggleOn() {
                return true;
            }
        },

        /**
         * 默认的日志阅读分类<br>
         * 此类型针对网络操作类
         */
        DEFAULT_NETWORK {
            @Override
            public String getModule() {
                return "网络操作";
            }

            @Override
            public boolean isToggleOn() {
                return true;
            }
        };

        /** 获取模块名 */
        public abstract String getModule();

        /** 获取开关设置，判断是否打印模块日志 */
        public abstract boolean isToggleOn();

    }

    /**
     * 日志阅读作者分类<br>
     */
    public enum LogAuthor {
        /**
         * The only registered author. Its name becomes the log tag whenever AUTHOR_TOGGLE is on or
         * the tag is empty.
         */
        AUTHOR {
            @Override
            public String getAuthor() {
                return "author";
            }

            @Override
            public boolean isToggleOn() {
                // Returning false here would mute every call made with this author, whatever its
                // level or module.
                return true;
            }
        };

        /** 获取作者名 */
        public abstract String getAuthor();

        /** 获取开关设置，判断是否打印作者日志 */
        public abstract boolean isToggleOn();
    }

    /**
     * 日志阅读作者分类<br>
     */
    public enum LogLGR {
        /**
         * Same shape as LogAuthor, but no method in this class takes it.
         */
        AUTHOR {
            @Override
            public String getAuthor() {
                return "author";
            }

            @Override
            public boolean isToggleOn() {
                return true;
            }
        };

        /** 获取作者名 */
        public abstract String getAuthor();

        /** 获取开关设置，判断是否打印作者日志 */
        public abstract boolean isToggleOn();
    }
}
