package dev.dradanor.module.donut;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;

/**
 * Runs a macro on a thread of its own, at a human pace: every read or action on the game goes
 * through {@link #call} or {@link #run}, which hand it to the game thread and wait for it. Stopping
 * makes the next check, wait or call throw {@link Cancelled}, which ends the macro quietly.
 */
final class MacroWorker {
    /** Ends a macro that was stopped; not an error. */
    static final class Cancelled extends RuntimeException {
        Cancelled() {
            super("cancelled", null, false, false);
        }
    }

    private final String name;
    private volatile Thread thread;
    private volatile boolean stopped = true;

    MacroWorker(String name) {
        this.name = name;
    }

    /** Starts the macro; an error other than a stop goes to {@code onError}. A running macro is stopped first. */
    void start(Runnable body, Consumer<Throwable> onError) {
        stop();
        stopped = false;
        Thread started = new Thread(() -> {
            try {
                body.run();
            } catch (Cancelled ignored) {
                // stopped
            } catch (Throwable error) {
                if (!stopped) onError.accept(error);
            }
        }, name);
        started.setDaemon(true);
        thread = started;
        started.start();
    }

    void stop() {
        stopped = true;
        Thread running = thread;
        thread = null;
        if (running != null && running != Thread.currentThread()) running.interrupt();
    }

    /** Throws {@link Cancelled} once the macro was stopped. */
    void check() {
        if (stopped || Thread.currentThread().isInterrupted()) throw new Cancelled();
    }

    /** Works out a value on the game thread and waits for it. */
    <T> T call(Supplier<T> task) {
        check();
        Minecraft mc = Minecraft.getInstance();
        if (mc.isSameThread()) return task.get();
        CompletableFuture<T> result = new CompletableFuture<>();
        mc.execute(() -> {
            try {
                result.complete(task.get());
            } catch (Throwable error) {
                result.completeExceptionally(error);
            }
        });
        try {
            return result.get();
        } catch (InterruptedException e) {
            throw new Cancelled();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException runtime) throw runtime;
            throw new IllegalStateException(e.getCause());
        }
    }

    void run(Runnable task) {
        call(() -> {
            task.run();
            return null;
        });
    }

    void sleep(long millis) {
        check();
        try {
            Thread.sleep(Math.max(0, millis));
        } catch (InterruptedException e) {
            throw new Cancelled();
        }
        check();
    }

    /** Waits about that many game ticks (50 ms each). */
    void ticks(int ticks) {
        sleep(ticks * 50L);
    }

    /** Checks the test on the game thread every tick until it holds; false when the time ran out first. */
    boolean waitFor(BooleanSupplier test, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            if (call(test::getAsBoolean)) return true;
            if (System.currentTimeMillis() >= end) return false;
            sleep(50);
        }
    }
}
