/*
 * Holds one instance per manager class, keyed by class name, and creates each instance the first
 * time it is requested. init(Context) must run first, because getMgr reads the map and the context
 * it sets. On creation a manager is constructed through its (Context) constructor, stored, given
 * its @Inject fields, and then has init() called. exit calls exit() on every stored manager and
 * drops the map, so init must run again before further use.
 */
package com.pelneren.qkad.mgr.base;

import android.content.Context;
import android.os.Looper;

import com.pelneren.qkad.util.Trace;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 管理器缓存池
 */
public final class ManagerPool
{
    private static Context mContext;
    private static boolean isInited = false;
    private static ConcurrentMap<String, IManager> mAllMgrs;//<ClassName,Mgr>
    private ManagerPool(){
        
    }
    /**
     * Walks the superclass chain and checks only the interfaces each class declares directly, so
     * an interface that only extends IManager is not found.
     */
    private static boolean hasInterface(Class<?> clazz,Class<?> target){
        
        while(clazz != null){
            Class<?>[] ifrs = clazz.getInterfaces();
            if(ifrs == null || ifrs.length == 0){
                clazz = clazz.getSuperclass();
                continue;
            }
            for(Class<?> test : ifrs){
                if(test == target)
                    return true;
            }
            clazz = clazz.getSuperclass();
        }
        
        return false;
        
    }
    private static boolean chkCorrect(Class<?> mgr)
    {
        boolean hasInterface = hasInterface(mgr, IManager.class);
        boolean hasAnnotation = mgr.getAnnotation(Singleton.class) != null;
        return (hasInterface)
                && (hasAnnotation);
    }
    //检查数据依赖,在Mgr配置好之后
    private static void solveDepends(Class<?> src,Object target)
    {
        // getDeclaredFields covers only fields declared on this class, so @Inject fields in
        // superclasses are not filled.
        Field[] fields = src.getDeclaredFields();
        if(fields == null)
            return;
        try
        {
            for (Field f : fields)
            {
                Inject annoInject = f.getAnnotation(Inject.class);
                if (annoInject != null)
                {
                    //need to solve depend
                    Class<?> depName = f.getType();
                    // Dependencies go through getMgr, so a missing dependency is created and
                    // initialised on the spot; one that cannot be built leaves the field unset.
                    Object depMgr = getMgr(depName);
                    if(depMgr == null)
                        continue;
                    f.setAccessible(true);
                    f.set(target,depMgr);
                }
            }
        }
        catch (IllegalArgumentException e)
        {
            Trace.printStackTrace(e);
        }
        catch (IllegalAccessException e)
        {
            Trace.printStackTrace(e);
        }
    }
    @SuppressWarnings("unchecked")
    public static <T> T getMgr(Class<T> mgr){
        Object obj = mAllMgrs.get(mgr.getName());
        if(obj == null){
            if(!chkCorrect(mgr)){
                obj = null;
            }else{
                // If the constructor fails, buildManager returns null, and the putIfAbsent and
                // init calls below then fail on the null.
                obj = buildManager(mContext, mgr);
                mAllMgrs.putIfAbsent(mgr.getName(), (IManager) obj);
                // Dependencies are set before init, so init can already use the injected managers.
                solveDepends(mgr,obj);//solve depend
                ((IManager) obj).init();
            }
        }
        
        return (T) obj;
    }
    public static void initMgrs(Class<?>[] classes){
        for(Class<?> clazz : classes){
            ManagerPool.getMgr(clazz);
        }
    }
    private static IManager buildManager(Context context,Class<?> clazz){
        IManager newMgr = null;
        try
        {
            Class<?>[] params = new Class<?>[1];
            Object[] objsForParam = new Object[1];
            params[0] = Context.class;
            objsForParam[0] = context;
            Constructor<?> cst = clazz.getDeclaredConstructor(params);
            cst.setAccessible(true);
            newMgr = (IManager) cst.newInstance(objsForParam);
        }
        catch (Exception e)
        {
            Trace.printStackTrace(e);
            newMgr = null;
        }
        return newMgr;
    }
    /**
     * Also creates any manager not yet built, then passes the same looper to each in array order.
     */
    public static void configMgrs(Class<?>[] mgrs,Looper looper){
        for(Class<?> cls : mgrs){
            IManager mgr = (IManager) ManagerPool.getMgr(cls);
            mgr.config(looper);
        }
    }
    public static void exit(){
        if(mAllMgrs != null){
            Collection<IManager> mgrs = mAllMgrs.values();
            for(IManager mgr : mgrs){
                mgr.exit();
            }
            mAllMgrs = null;
            isInited = false;
        }
    }
    /**
     * Replaces the map, so calling it again discards managers already created without calling
     * their exit.
     */
    public static void init(Context context){
        mContext = context;
        mAllMgrs = new ConcurrentHashMap<String, IManager>();
        isInited = true;
    }
    public static boolean isInited(){
        return isInited;
    }
}
