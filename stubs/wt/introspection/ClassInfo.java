// Stand-in for Windchill's wt.introspection.ClassInfo: a class and the persistent stand-in classes under it.
package wt.introspection;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import wt.fc.Persistable;

public class ClassInfo
{
    private Class type;

    ClassInfo(Class type)
    {
        this.type = type;
    }

    public Class getBusinessClass()
    {
        return type;
    }

    public boolean isConcrete()
    {
        return !type.isInterface() && !Modifier.isAbstract(type.getModifiers());
    }

    public boolean isPersistable()
    {
        return Persistable.class.isAssignableFrom(type);
    }

    public ClassInfo[] getDescendentInfos()
    {
        List infos = new ArrayList();
        // Only the classes in WTIntrospector.DESCENDENTS are searched, unlike Windchill, which
        // finds every modeled descendant.
        for (int i = 0; i < WTIntrospector.DESCENDENTS.length; i++)
        {
            if (type != WTIntrospector.DESCENDENTS[i] && type.isAssignableFrom(WTIntrospector.DESCENDENTS[i]))
            {
                infos.add(new ClassInfo(WTIntrospector.DESCENDENTS[i]));
            }
        }
        return (ClassInfo[]) infos.toArray(new ClassInfo[infos.size()]);
    }
}
