// Stand-in for Windchill's wt.fc.Persistable: an object stored in a row of its class's table.
package wt.fc;

public interface Persistable
{
    PersistInfo getPersistInfo();
}
