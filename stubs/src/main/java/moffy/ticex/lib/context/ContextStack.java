// Stand-in for TicEX's ContextStack: a render-context value pushed around a draw.
package moffy.ticex.lib.context;

import java.util.ArrayDeque;
import java.util.Deque;

public class ContextStack<T> {
    private final Deque<T> values = new ArrayDeque<>();

    public void push(T value) {
        values.push(value);
    }

    public void pop() {
        values.pop();
    }

    public T get() {
        return values.peek();
    }
}
