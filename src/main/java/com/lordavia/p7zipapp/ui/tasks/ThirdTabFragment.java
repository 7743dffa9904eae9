/*
 * Shows P7ZipAService's task list and keeps it current through a subscription made once the remote
 * provider is bound. onCreateView builds the list and the adapter, then queues a listener on the
 * provider's lifecycle. When that listener runs, it subscribes to observeTasks on the main thread
 * and seeds the adapter from getTasks. The listener and onDestroyView share listView, subscription
 * and tasksObservable: a null listView marks a destroyed view, and a non-null subscription marks
 * an active one. onDestroyView clears all three, so a recreated view subscribes afresh.
 */
package com.lordavia.p7zipapp.ui.tasks;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavia.core.LifecycleBase;
import com.lordavia.core.ServiceRef;
import com.lordavia.core2.AppLogger;
import com.lordavia.core2.ServiceLocator;
import com.lordavia.p7zipapp.api.P7ZipServiceProvider;
import com.lordavia.p7zipapp.model.BaseConfig;
import com.lordavia.p7zipapp.model.RemoteConfig;
import com.lordavia.p7zipapp.model.SessionInfo;
import com.lordavia.p7zipapp.p7zip.P7ZipAService;
import com.lordavia.p7zipapp.ui.BaseFragment;
import com.lordavia.pro.rarextractor.R;

import java.io.File;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Tasks page: P7ZipAService's compress and extract tasks with their step, updated on every change.
 */
public class ThirdTabFragment extends BaseFragment {

    /**
     * Set to null in onDestroyView; the start listener treats null as a sign that the view is
     * gone.
     */
    private ListView listView;
    private TaskAdapter adapter;
    /**
     * The service holds the returned subject only weakly, so it is kept here while subscribed.
     */
    private Observable<List<BaseConfig>> tasksObservable;
    /**
     * Non-null while subscribed, so a second listener cannot subscribe twice.
     */
    private Subscription subscription;

    public static ThirdTabFragment newInstance() {
        return new ThirdTabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fgt_tasks, container, false);
        listView = (ListView) rootView.findViewById(R.id.task_list);
        listView.setEmptyView(rootView.findViewById(R.id.task_empty));
        adapter = new TaskAdapter(getContext());
        listView.setAdapter(adapter);

        ServiceRef<P7ZipServiceProvider> remote = AppLogger.serviceRef("REMOTE_SERVICE");
        // Runs on the main thread once the service is bound, at once if it already is.
        ((LifecycleBase) remote.get()).runWhenStarted(new ServiceLocator.Listener() {
            @Override
            public void onLoaded(LifecycleBase component) {
                // The view may be gone by then, or an earlier view's listener may have subscribed.
                if (listView == null || subscription != null)
                    return;
                // The listener gets the provider as its component, and the service is read from it
                // only now that the binding is made.
                P7ZipAService service = ((P7ZipServiceProvider) component).getP7ZipService();
                tasksObservable = service.observeTasks();
                // Delivered on the main thread because setTasks changes an adapter that is
                // attached to a ListView.
                subscription = tasksObservable.observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<BaseConfig>>() {
                            @Override
                            public void call(List<BaseConfig> tasks) {
                                adapter.setTasks(tasks);
                            }
                        });
                // Subscribing first means that a change made between these two calls still arrives
                // afterwards, posted to the main thread behind this call, so the seeded list
                // cannot stay stale.
                adapter.setTasks(service.getTasks());
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Stops updates from reaching the adapter of a destroyed view.
        if (subscription != null)
            subscription.unsubscribe();
        subscription = null;
        // Drops the only strong reference, so the service's weak hold on the subject can lapse.
        tasksObservable = null;
        listView = null;
        super.onDestroyView();
    }

    private static class TaskAdapter extends ArrayAdapter<BaseConfig> {
        /**
         * Step labels, where the label for step n is at index n - 1.
         */
        private final String[] steps;

        TaskAdapter(Context context) {
            super(context, R.layout.item_task);
            steps = context.getResources().getStringArray(R.array.task_steps);
        }

        /**
         * Copies the service's live list (addAll copies it under the list's lock).
         */
        void setTasks(List<BaseConfig> tasks) {
            // Replaces the whole contents on every update; the task list is never merged.
            clear();
            addAll(tasks);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Finds the row's four views once and keeps them in the tag, so recycled rows skip
            // findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_task, parent, false);
                holder = new ViewHolder();
                holder.kindView = (TextView) convertView.findViewById(R.id.task_kind);
                holder.stepView = (TextView) convertView.findViewById(R.id.task_step);
                holder.sourceView = (TextView) convertView.findViewById(R.id.task_source);
                holder.targetView = (TextView) convertView.findViewById(R.id.task_target);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            BaseConfig task = getItem(position);
            String source;
            String target;
            // A SessionInfo is shown as a compress task; every other task must be a RemoteConfig,
            // or the cast below fails.
            if (task instanceof SessionInfo) {
                SessionInfo compress = (SessionInfo) task;
                holder.kindView.setText(R.string.label_task_compress);
                source = compress.getSource();
                // Joins the output folder and the target name, for example "/sdcard/out" and
                // "a.7z" give "/sdcard/out/a.7z".
                target = new File(compress.getOutputFolder(), compress.getTargetName()).getPath();
            } else {
                RemoteConfig extract = (RemoteConfig) task;
                holder.kindView.setText(R.string.label_task_extract);
                source = extract.getSource();
                target = extract.getOutputFolder();
            }
            // Steps: 1 queued, 2 running, 3 succeeded, 4 failed.
            int step = task.getState();
            // Step 3 shows steps[2]; a step of 0, or one past the array's length, shows an empty
            // label.
            holder.stepView.setText(step >= 1 && step <= steps.length ? steps[step - 1] : "");
            holder.sourceView.setText(getContext().getString(R.string.label_task_source, source));
            holder.targetView.setText(getContext().getString(R.string.label_task_target, target));
            return convertView;
        }
    }

    private static class ViewHolder {
        private TextView kindView;
        private TextView stepView;
        private TextView sourceView;
        private TextView targetView;
    }
}
