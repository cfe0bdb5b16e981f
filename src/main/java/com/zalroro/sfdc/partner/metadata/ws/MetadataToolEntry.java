package com.zalroro.sfdc.partner.metadata.ws;

import com.zalroro.sfdc.partner.PartnerSession;

import java.lang.reflect.Constructor;

class MetadataToolEntry {
    private String className = null;
    private String qualifiedName = null;
    private Class<?> toolClass = null;
    private Constructor<?> constructor = null;

    /**
     * Create an entry for the tool class. Computes the fully qualified class name.
     *
     * @param toolClassName the fully qualified name of the metadata tool. If the name of the tool doesn't have a "." then
     * use the default package for the tool classes.
     */
    MetadataToolEntry(String toolClassName) {
        this.className = toolClassName;
        // A name without a dot is placed in the "tool" subpackage. For example, "FooTool" becomes
        // "com.zalroro.sfdc.partner.metadata.ws.tool.FooTool".
        if(this.className.contains(".")) {
            this.qualifiedName = this.className;
        } else {
            this.qualifiedName = MetadataToolRegistry.class.getPackage().getName() + ".tool." + this.className;
        }
    }

    IMetadataTool<?> instantiate(PartnerSession conx) throws Exception {
        // The class and constructor are looked up on first use and then reused. The class needs a
        // public constructor taking only a PartnerSession.
        if(toolClass == null) {
            toolClass = Class.forName(qualifiedName);
            constructor = toolClass.getConstructor(PartnerSession.class);
        }
        Object o = constructor.newInstance(conx);
        // The check comes after construction, so a wrong class's constructor has already run.
        if(! (o instanceof IMetadataTool)) {
            throw new Exception("Class " + qualifiedName + " is not an instance of IMetadataTool");
        }
        return (IMetadataTool<?>)o;


    }
}
