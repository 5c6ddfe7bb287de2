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
     * Follows the Set.equals rule: same size and containsAll. A null or incompatible element
     * thrown from containsAll counts as unequal.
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
     * Entries are stored as interleaved pairs in one array: slot 2i + mode. Index 3 with mode 1
     * reads slot 7.
     */
    public Object getElement(int indexA, int dummyMode)
    {
        return ((DataStore) dataSource).array[(indexA << 1) + dummyMode];
    }

    public void removeAt(int indexB)
    {
        ((DataStore) dataSource).removeEntry(indexB);
    }

    /**
     * Follows the Collection.toArray contract. A too-short array is replaced by a new one of the
     * same component type. A longer one gets null just after the last element.
     */
    public Object[] toArray(Object[] bundles, int dummyMode)
    {
        int numbers = ((DataStore) dataSource).size;

        if (bundles.length < numbers)
            bundles = (Object[])Array.newInstance(bundles.getClass().getComponentType(), numbers);

        for (int pointer = 0; pointer < numbers; ++pointer)
            bundles[pointer] = getElement(pointer, dummyMode);

        if (bundles.length > numbers)
            bundles[numbers] = null;

        return bundles;
    }

    public CollectionAdapter() {}
}
