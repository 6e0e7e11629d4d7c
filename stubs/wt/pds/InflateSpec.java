// Stand-in for Windchill's wt.pds.InflateSpec: the objects to load, each an Object[] of class name and Long id.
package wt.pds;

public class InflateSpec
{
    private Object[] objects;

    public InflateSpec(Object[] objects)
    {
        this.objects = objects;
    }

    public Object[] getObjects()
    {
        return objects;
    }
}
