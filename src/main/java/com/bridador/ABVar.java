/*
 * Holds one keyed value that starts at a default and can later be replaced from outside, with each
 * key registered once in VarLayer so repeated definitions share one object. override stores the
 * new value, marks it ready, posts the registered callbacks through BridaDor.handler, and posts a
 * main-thread task that writes the value into matching @Variable fields of the declaring class by
 * reflection. Readers such as value, numberValue, count and stream only log a hint when read
 * before the value is ready. For "file" and "asset" variables the value is a path that stream
 * opens through FileManager, and convertStreamToXmlResource can turn the bytes into an
 * XmlResourceParser.
 */
package com.bridador;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;

import com.bridador.annotation.Variable;
import com.bridador.callbacks.VariableCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * T is erased at run time, so nothing in this class checks that a value given to override really
 * is a T.
 */
public class ABVar<T>
{
    //common variables
    private String key;
    /**
     * Set by the define methods; "file" and "asset" are the only values that make stream and
     * defaultStream return anything.
     */
    private String typeName;
    private T defaultVal;
    /**
     * Starts equal to defaultVal, is replaced by override, and is put back to defaultVal by
     * setDefaultValueByActivity.
     */
    private T currentVal;
    /**
     * Every access to this list synchronizes on the list itself, so adding or removing a callback
     * cannot happen during notifyCallbacks' loop.
     */
    private List<VariableCallback<T>> callbacks = new ArrayList<VariableCallback<T>>();
    private Class<?> declaredClass;
    /**
     * Starts true for a bare instance, but defineInternal sets it to false for each newly
     * registered variable. override and triggerValueChangeCallback set it to true again.
     */
    private boolean ready = true;

    /**
     * Set only when the key starts with the "__Android resources" prefix.
     */
    private boolean isResource;

    /**
     * Instances come from the define methods, which register them in VarLayer under their key.
     */
    protected ABVar()
    {
    }

    /**
     * Only logs at info level and never blocks, so a read before the value is ready still returns
     * the current (default) value.
     */
    private void warnIfNotReady()
    {
        if (!ready) {
            Logger.i("BridaDor hasn't finished retrieving values from the server. " +
                    "You should use a callback to make sure the value for " +
                    "'" + this.key + "' is ready. Otherwise, your app may not use the most up-to-date value.");
        }
    }

    @Override
    public String toString()
    {
        return "ABVar name = " + key + " type = " + typeName + " defaultValue = " + defaultVal + " new value = " + this.currentVal;
    }

    //define/define resource/define assets
    private static <T> ABVar<T> defineInternal(Class<?> clazz, String key, T defaultValue, String type)
    {
        ABVar<T> out;
        // An existing key returns the registered object as it is, ignoring the new default, type
        // and class. The unchecked cast means a different T at this call site is not detected
        // here.
        if (VarLayer.contain(key) == true)
        {
            out = (ABVar<T>) VarLayer.getVariable(key);
        }
        else
        {
            out = new ABVar<T>();
            out.key = key;
            out.defaultVal = defaultValue;
            out.currentVal = defaultValue;
            out.typeName = type;
            out.declaredClass = clazz;
            // The variable stays not ready until override or triggerValueChangeCallback runs.
            out.ready = false;
            if (key.startsWith("__Android resources"))
            {
                out.isResource = true;
            }
            VarLayer.addVariable(key, out);
        }
        return out;
    }

    public static <T> ABVar<T> define(Class<?> clazz, String key, T defaultValue, String type)
    {
        return defineInternal(clazz, key, defaultValue, type);
    }

    public static <T> ABVar<T> define(Class<?> clazz, String key, T defaultValue)
    {
        // The type name is derived from the default value by VarHelper.type instead of being
        // passed in.
        return defineInternal(clazz, key, defaultValue, VarHelper.type(defaultValue));
    }

    public static ABVar<String> defineResource(Class<?> clazz, Resources resource, int resID)
    {
        ABVar<String> out = null;
        String key = VarHelper.identifier(resource, resID);
        // Only drawable and layout resources are accepted; the key itself becomes the default
        // value and the type is "file", so stream treats it as a path.
        if (key != null && (key.startsWith("res/drawable") || key.startsWith("res/layout")))
        {
            out = defineInternal(clazz, key, key, "file");
        }
        else if (key == null)
        {
            Logger.e("Resource '" + resID + "' doesn't exist.");
        }
        else
        {
            Logger.e("Resource '" + key + "' should be a drawable or a layout resource.");
        }
        // Returns null after logging when the resource is missing or is of another kind.
        return out;
    }

    public static ABVar<String> defineAsset(Class<?> clazz, String string)
    {
        // For example, defineAsset(c, "img/a.png") registers key "assets/img/a.png" with default
        // value "img/a.png" and type "asset".
        String key = "assets/" + string;
        return defineInternal(clazz, key, string, "asset");
    }

    //override var value and static fields
    final public void override(final Object newValue)
    {
        try
        {
            // Because of erasure this cast never fails here; a value of the wrong type only fails
            // later, where a caller uses it as T.
            this.currentVal = (T) newValue;
            this.ready = true;
            notifyCallbacks();

            // The field update is posted to the main looper separately from the callbacks, so this
            // code sets no order between callbacks running and the fields changing.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable runnable = new Runnable() {

                @Override
                public void run()
                {
                    ABVar.this.applyToStaticFields(newValue);
                }
            };
            mainHandler.post(runnable);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Logger.e("Invalid value " + newValue.toString() + " for field " + this.identifier() + ".");
        }
    }

    /**
     * Puts the default back and notifies the callbacks like override does, but leaves ready
     * unchanged.
     */
    public void setDefaultValueByActivity()
    {
        try
        {
            this.currentVal = this.defaultVal;
            notifyCallbacks();
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable runnable = new Runnable() {

                @Override
                public void run()
                {
                    ABVar.this.applyToStaticFields(ABVar.this.currentVal);
                }
            };
            mainHandler.post(runnable);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Logger.e("Invalid value " + this.currentVal.toString() + " for field " + this.identifier() + ".");
        }
    }

    private void applyToStaticFields(Object newValue)
    {
        if (this.declaredClass == null) return; //no declaring class, nothing to update

        // getFields returns public fields, including inherited ones, so non-public fields are
        // never considered.
        Field[] fields = this.declaredClass.getFields();
        for(Field field: fields)
        {
            try
            {
                // Reads the static value; for an instance field, get(null) throws
                // NullPointerException, which the catch below logs, so that field is skipped.
                Object objClass = field.get(null);

                // Every field from getFields is public, so this test passes for each one reached;
                // being static is enforced by get(null) above.
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isPublic(field.getModifiers()))
                {
                    Variable bridadorInfo = field.getAnnotation(Variable.class);
                    if (bridadorInfo != null)
                    {
                        String name = bridadorInfo.name();
                        // An empty annotation name falls back to the field name, and a non-empty
                        // group adds a "group." prefix.
                        if (name == null || name.length() <= 0) name = field.getName();
                        if (bridadorInfo.group().length() > 0) name = bridadorInfo.group() + "." + name;
                        // A field matches when its id (group.name, as Parser registers it) equals
                        // the key ignoring case, or when the key contains the id followed by a dot.
                        // For example, field "colors" matches key "colors.primary" and gets a
                        // single entry replaced.
                        if (name.equalsIgnoreCase(this.key) || this.key.contains(name + ".") )
                        {
                            // A field with autoAlterable false is matched but left untouched.
                            if (bridadorInfo.autoAlterable() == false) continue;
                            Class<?> fieldType = field.getType();
                            // VarHelper returns a value the field can hold, or null; on null, Map
                            // and List fields get a single entry replaced instead.
                            Object assignableObject = VarHelper.getAssignableObjectType(fieldType, newValue);
                            if (assignableObject != null)
                            {
                                field.set(objClass, assignableObject);
                            }
                            else if (fieldType.isAssignableFrom(Map.class))
                            {
                                // For key "colors.primary", name() is "primary", so the map entry
                                // under "primary" receives the current value.
                                field.set(objClass, replaceMapValue((Map) objClass));
                            }
                            else if (fieldType.isAssignableFrom(List.class))
                            {
                                // For key "items.[2]", name() is "[2]", so element 2 of the list
                                // is replaced.
                                field.set(objClass, replaceListValue((List) objClass));
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                Logger.e("Value overriding failed : " + e.toString());
            }
        }
    }

    private Map<Object, Object> replaceMapValue(Map<Object, Object> originalMap)
    {
        // Works on a copy so the original map object is not modified; setValue on the copy's
        // entries writes through to the copy. The value used is currentVal when the task runs,
        // which override set before posting.
        Map newMap = new HashMap<Object, Object>(originalMap);
        Set set = newMap.entrySet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Object key = entry.getKey();
            if (this.name().equals(key.toString())) {
                entry.setValue(this.currentVal);
            }
        }
        return newMap;
    }

    private List<Object> replaceListValue(List<Object> originalList)
    {
        List newList = new ArrayList<Object>(originalList);
        // With name() "[1]" and a list of size 3, element 1 is replaced; an index that is not
        // below the size leaves the copy unchanged.
        for(int i =0; i < newList.size(); i++)
        {
            if (this.name().equals("[" + i + "]"))
            {
                newList.set(i, this.currentVal);
            }
        }
        return newList;
    }

    //callback
    final public void triggerValueChangeCallback()
    {
        // override already sets ready and notifies, so this notifies only a variable that never
        // received a value, avoiding a second notification.
        if (this.ready == false) //it's already been set by setting value so don't need to ready = true again here
        {
            this.ready = true;
            notifyCallbacks();
        }
    }

    /**
     * Each callback is handed this variable and posted to BridaDor.handler, so it reads the value
     * at run time. Holding the lock stops add and remove from changing the list during the loop.
     */
    private void notifyCallbacks()
    {
        synchronized (this.callbacks)
        {
            for (VariableCallback<T> callback: callbacks)
            {
                // The callback reads the value through this variable when it runs, so it sees the
                // value current at that time, not at posting time.
                callback.setVariable(this);
                BridaDor.handler.post(callback);
            }
        }
    }

    public void addValueChangedHandler(VariableCallback<T> callback)
    {
        if (callback != null)
        {
            synchronized (this.callbacks)
            {
                callbacks.add(callback);
            }
            // A callback added after the value is ready runs at once. notifyCallbacks reposts
            // every registered callback, so earlier ones run again too.
            if (BridaDor.hasStarted() == true && this.ready == true) notifyCallbacks();
        }
    }

    public void removeValueChangeHandler(VariableCallback<T> callback)
    {
        synchronized (this.callbacks)
        {
            callbacks.remove(callback);
        }
    }

    //basic getter
    public String identifier()
    {
        return key;
    }

    public String name()
    {
        // Splits on the last dot: "a.b.c" gives name "c" and group "a.b"; a key without a dot is
        // its own name with group "".
        int pos =  this.key.lastIndexOf(".");
        if (pos == -1) return this.key;
        else return this.key.substring(pos + 1);
    }

    public String group()
    {
        int pos =  this.key.lastIndexOf(".");
        if (pos == -1) return "";
        else return this.key.substring(0, pos);
    }

    public String type()
    {
        return typeName;
    }

    public T defaultValue()
    {
        return defaultVal;
    }

    //value getter
    public T value()
    {
        this.warnIfNotReady();
        return this.currentVal;
    }

    /**
     * Same value as value() but without the not-ready warning.
     */
    public T getValue()
    {
        return this.currentVal;
    }

    public Number numberValue()
    {
        this.warnIfNotReady();
        Double outNumber = null;
        try
        {
            // Goes through toString, so Integer 5 becomes 5.0. Any non-numeric text, or a null
            // value, ends in the empty catch and returns null.
            outNumber = Double.valueOf(currentVal.toString());
        }
        catch(Exception e)
        {
        }
        return outNumber;
    }

    public String stringValue()
    {
        this.warnIfNotReady();
        return currentVal.toString();
    }

    public int count()
    {
        this.warnIfNotReady();
        // Anything that is not a List or a Map, including null, counts as 0.
        if (this.currentVal instanceof List)
        {
            return ((List<?>) this.currentVal).size();
        }
        else if (this.currentVal instanceof Map)
        {
            return ((Map<?, ?>) this.currentVal).size();
        }
        else return 0;
    }

    public InputStream defaultStream()
    {
        InputStream is = null;
        // File and asset differ only in the last two flags passed to FileManager.stream; the
        // second flag is true here and false in stream. Other types return null.
        if (this.typeName.equals("file") || this.typeName.equals("asset"))
        {
            if (this.typeName.equals("file"))
            {
                is = FileManager.stream((String) this.defaultVal, true, true, false);
            }
            else if (this.typeName.equals("asset"))
            {
                is = FileManager.stream((String) this.defaultVal, true, false, true);
            }
        }
        return is;
    }

    public InputStream stream()
    {
        this.warnIfNotReady();
        InputStream is = null;
        if (this.typeName.equals("file") || this.typeName.equals("asset"))
        {
            if (this.typeName.equals("file"))
            {
                is = FileManager.stream((String) this.currentVal, false, true, false);
            }
            else if (this.typeName.equals("asset"))
            {
                is = FileManager.stream((String) this.currentVal, false, false, true);
            }
            // When the current path cannot be opened, the default path is tried; this fallback
            // applies only to file and asset variables.
            if (is == null) is = this.defaultStream();
        }
        return is;
    }

    public String convertToString()
    {
        String jsonBegin = "{";
        String output = jsonBegin + "\"group\":\"" + this.group() + "\",";
        output += "\"name\":\"" + this.name() + "\",";
        output += "\"type\":\"" + this.type() + "\",";
        // The value written is always defaultVal as a quoted string, so default 3 with name "x"
        // gives {"group":"","name":"x","type":…,"value":"3"}.
        if (this.defaultVal == null)
        {
            output += "\"value\":null";
        }
        else
        {
            output += "\"value\":\""+this.defaultVal.toString()+"\"";
        }
        String jsonEnd = "}";
        output += jsonEnd;
        return output;
    }

    public XmlResourceParser convertStreamToXmlResource(InputStream is)
    {
        if (is == null) return null;
        XmlResourceParser out = null;
        try
        {
            //step 1: read inputstream to byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            int length = is.read(buffer);
            // read returns -1 at end of stream, which ends the loop; a zero-length read just loops
            // again.
            while (length >= 0)
            {
                bos.write(buffer, 0, length);
                length = is.read(buffer);
            }
            is.close();
            byte[] bytes = bos.toByteArray();
            //step 2: put byte array into XmlBlock (internal class)

            //XmlBlock is not public, so it is reached through reflection

            //constructor -> new XmlBlock(bytes)
            Class<?> cls = Class.forName("android.content.res.XmlBlock");
            // XmlBlock is not public API, so lookup fails at run time if the platform lacks this
            // constructor; the outer catch then returns null.
            Constructor<?> ctor = cls.getConstructor(byte[].class);
            Object xmlBlock = ctor.newInstance(new Object[] { bytes });

            //xmlBlock.newParser()
            try
            {
                Method newParser = xmlBlock.getClass().getMethod("newParser");

                out = (XmlResourceParser) newParser.invoke(xmlBlock);
            }
            catch (Exception e)
            {
                // Any failure here becomes a bare RuntimeException with no cause or message, so
                // the outer handler logs "null: null" and returns null.
                throw new RuntimeException();
            }

            return out;

        }
        catch (Exception e)
        {
            Logger.e(e.getCause() + ": " + e.getMessage());
            try
            {
                // The stream may already be closed by the time an error occurs; any IOException
                // from closing again is ignored.
                is.close();
            }
            catch (IOException closeError)
            {
            }
            return null;
        }
    }
}
