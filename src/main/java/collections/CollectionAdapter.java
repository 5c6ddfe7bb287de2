/*
 * Builds a TaskRunner as an ObjectFactory and also reads a DataStore's flat array as a list of
 * entries stored in pairs. get casts each of executorProvider, resultReaderProvider, taskProvider
 * and dataSource and calls get on it, so all four must be set first. The element methods read
 * dataSource as the DataStore passed to the constructor.
 */
package collections;

import inject.ObjectFactory;
import providers.ValueSupplier;
import results.ResultReader;
import store.DataSource;
import suppliers.TaskSupplier;
import tasks.Task;
import tasks.TaskRunner;

import java.lang.reflect.Array;
import java.util.Set;
import java.util.concurrent.Executor;

public final class CollectionAdapter implements ObjectFactory
{
    public Object dataSource;
    public Object executorProvider;
    public Object resultReaderProvider;
    public Object taskProvider;

    public CollectionAdapter(DataStore dataReference)
    {
        dataSource = dataReference;
    }

    /**
     * True for the same reference, or for a Set of equal size that target fully contains; a
     * NullPointerException or ClassCastException from containsAll yields false.
     */
    public static boolean setEquals(Set target, Object source) {
        if (target == source) {
            return true;
        } else if (source instanceof Set) {
            Set comparable = (Set) source;

            try {
                if ((target.size() == comparable.size()) && (target.containsAll(comparable)))
                    return true;
            } catch (NullPointerException e) {
            } catch (ClassCastException e) {
            }

        }
        return false;
    }

    @Override
    public Object get()
        {
            return new TaskRunner(
                (Executor)((ValueSupplier) executorProvider).get(),
                (ResultReader)((ValueSupplier) resultReaderProvider).get(),
                (Task)((TaskSupplier) taskProvider).get(),
                ((DataSource)((ValueSupplier) dataSource).get()));
        }

    /**
     * Entry index fills slots 2*index and 2*index+1, and mode picks one of them: index 2 with mode
     * 1 reads slot 5.
     */
    public Object getElement(int index, int mode)
    {
        return ((DataStore) dataSource).array[(index << 1) + mode];
    }

    public void removeAt(int index)
    {
        ((DataStore) dataSource).removeEntry(index);
    }

    /**
     * Follows the Collection.toArray contract: a short array is replaced by one of the same
     * component type, and a longer one gets null right after the last entry, e.g. size 3 into
     * length 5 sets slot 3.
     */
    public Object[] toArray(Object[] array, int mode)
    {
        int size = ((DataStore) dataSource).size;

        if (array.length < size)
            array = (Object[])Array.newInstance(array.getClass().getComponentType(), size);

        for (int i = 0; i < size; ++i)
            array[i] = getElement(i, mode);

        if (array.length > size)
            array[size] = null;

        return array;
    }

    public CollectionAdapter() {}
}
