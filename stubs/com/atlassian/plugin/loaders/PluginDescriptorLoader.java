// Stand-in for the plug-in host's loader: reads atlassian-plugin.xml, creates components, module descriptors and modules by injection.
package com.atlassian.plugin.loaders;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.plugin.report.ReportModuleDescriptor;
import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.module.ModuleFactory;

public class PluginDescriptorLoader {

    public static final String DESCRIPTOR = "atlassian-plugin.xml";

    private final Document descriptor;

    private final Map<String, ModuleDescriptor<?>> moduleDescriptors = new LinkedHashMap<String, ModuleDescriptor<?>>();

    private PluginDescriptorLoader(Document _descriptor) {
        descriptor = _descriptor;
    }

    /** Reads the descriptor from the class path, creates its components, then the descriptors of its typed modules. */
    public static PluginDescriptorLoader load() {
        try (InputStream in = PluginDescriptorLoader.class.getClassLoader().getResourceAsStream(DESCRIPTOR)) {
            PluginDescriptorLoader loader = new PluginDescriptorLoader(new SAXReader().read(in));
            loader.createComponents();
            loader.createModuleDescriptors();
            return loader;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load the plug-in: " + e.getMessage(), e);
        }
    }

    public Document getDescriptor() {
        return descriptor;
    }

    public String getPluginKey() {
        return descriptor.getRootElement().attributeValue("key");
    }

    /** The module element of the given key, or null. */
    public Element getModule(String key) {
        for (Object o : descriptor.getRootElement().elements()) {
            Element e = (Element) o;
            if (key.equals(e.attributeValue("key"))) {
                return e;
            }
        }
        return null;
    }

    /** A new instance of the class named by the module's class attribute. */
    public Object createModule(String key) {
        return createModule(key, null);
    }

    /**
     * A new instance of the class named by the module's child element (as condition-class), or by its class attribute when
     * null; a module that has a descriptor is created by it.
     */
    public Object createModule(String key, String classElement) {
        Element module = getModule(key);
        if (module == null) {
            throw new IllegalArgumentException("No module " + key);
        }
        ModuleDescriptor<?> moduleDescriptor = classElement == null ? moduleDescriptors.get(key) : null;
        if (moduleDescriptor != null) {
            return moduleDescriptor.getModule();
        }
        String className = classElement == null ? module.attributeValue("class") : module.elementTextTrim(classElement);
        return create(loadClass(className));
    }

    /** Creates the class through its constructor with the most parameters that the registry can all fill. */
    public static <T> T create(Class<T> type) {
        T instance = tryCreate(type);
        if (instance == null) {
            throw new IllegalStateException("No constructor of " + type.getName() + " can be filled from the registry");
        }
        return instance;
    }

    private static <T> T tryCreate(Class<T> type) {
        Constructor<?> best = null;
        Object[] bestArgs = null;
        for (Constructor<?> constructor : type.getConstructors()) {
            Class<?>[] params = constructor.getParameterTypes();
            if (best != null && params.length <= bestArgs.length) {
                continue;
            }
            Object[] args = new Object[params.length];
            boolean filled = true;
            for (int i = 0; i < params.length && filled; i++) {
                args[i] = ComponentAccessor.getComponent(params[i]);
                filled = args[i] != null;
            }
            if (filled) {
                best = constructor;
                bestArgs = args;
            }
        }
        if (best == null) {
            return null;
        }
        try {
            return type.cast(best.newInstance(bestArgs));
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e.getCause());
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }

    /** Creates the components, each once the registry can fill its constructor, and registers them; those it never can are left out. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void createComponents() {
        List<Element> pending = new ArrayList<Element>(descriptor.getRootElement().elements("component"));
        while (!pending.isEmpty()) {
            List<Element> waiting = new ArrayList<Element>();
            for (Element component : pending) {
                Class type = loadClass(component.attributeValue("class"));
                Object instance = tryCreate(type);
                if (instance == null) {
                    waiting.add(component);
                    continue;
                }
                ComponentAccessor.register(type, instance);
                for (Object i : component.elements("interface")) {
                    ComponentAccessor.register((Class) loadClass(((Element) i).getTextTrim()), instance);
                }
            }
            if (waiting.size() == pending.size()) {
                // The host services these need are not registered (a test that does not use them): left out.
                return;
            }
            pending = waiting;
        }
    }

    /** For the host's <report> and each <module-type>, creates a descriptor of its class for each module element of its key, and inits it; left out as components are. */
    private void createModuleDescriptors() {
        if (ComponentAccessor.getComponent(ModuleFactory.class) == null) {
            ComponentAccessor.register(ModuleFactory.class, new ModuleFactory() {
                @Override
                public <T> T createModule(String name, ModuleDescriptor<T> moduleDescriptor) {
                    @SuppressWarnings("unchecked")
                    T module = (T) create(loadClass(name));
                    return module;
                }
            });
        }
        final String pluginKey = getPluginKey();
        Plugin plugin = new Plugin() {
            @Override
            public String getKey() {
                return pluginKey;
            }
        };
        Map<String, Class<?>> types = new LinkedHashMap<String, Class<?>>();
        types.put("report", ReportModuleDescriptor.class);
        for (Object t : descriptor.getRootElement().elements("module-type")) {
            Element type = (Element) t;
            types.put(type.attributeValue("key"), loadClass(type.attributeValue("class")));
        }
        for (Map.Entry<String, Class<?>> type : types.entrySet()) {
            for (Object m : descriptor.getRootElement().elements(type.getKey())) {
                AbstractModuleDescriptor<?> moduleDescriptor = (AbstractModuleDescriptor<?>) tryCreate(type.getValue());
                if (moduleDescriptor == null) {
                    continue;
                }
                moduleDescriptor.init(plugin, (Element) m);
                moduleDescriptors.put(moduleDescriptor.getKey(), moduleDescriptor);
            }
        }
    }

    public static Class<?> loadClass(String className) {
        try {
            return Class.forName(className, true, PluginDescriptorLoader.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No class " + className, e);
        }
    }
}
