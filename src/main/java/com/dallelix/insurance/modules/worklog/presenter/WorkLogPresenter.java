/*
 * Drives the work-log detail screen in one of three modes (add, edit or review) chosen by the
 * logType string. start() fetches the worklog and appmain services from HQAppManager, fills the
 * view for the mode, and sets up the right action panel, with delete at position 0 and save at
 * position 1. Saving validates the log, then uploads local images while keeping remote ones,
 * attaches the merged list, and sends the log to the worklog service. deleteWorkLogRemote is
 * reached only through onTitleChanged, which passes its string as the id. The submitting and
 * uploading flags block repeat save and delete taps while a request is running.
 */
package com.dallelix.insurance.modules.worklog.presenter;

import rx.schedulers.Schedulers;
import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.appmain.api.AppMainService;
import com.dallelix.insurance.modules.worklog.WorkLogContract;
import com.dallelix.insurance.modules.worklog.bean.WorkLog;
import com.dallelix.insurance.modules.worklog.service.WorkLogService;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.utils.ZALog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

public class WorkLogPresenter implements WorkLogContract.WorkLogPanelPresenter {

  private static final String TAG = "a";

  /**
   * After the constructor this always holds one of the three mode strings.
   */
  private String logType = "add_work_log";
  private WorkLogContract.WorkLogDetailView view;
  private WorkLogService workLogDataControl;
  private AppMainService appMainDataControl;

  /**
   * Read only by loadWorkLog, so it matters in edit and review mode.
   */
  private String workLogId;
  /**
   * Set when the save pipeline reaches showProgress and cleared on completion or error;
   * onPanelAction skips save while it is true.
   */
  private boolean submitting = false;
  /**
   * The day the new log is for; showAddView replaces null with today and then changes this
   * object's time fields in place.
   */
  private Calendar calendar;
  /**
   * Set when a delete starts and cleared when it ends; onPanelAction skips the delete dialog while
   * it is true.
   */
  private boolean uploading = false;

  public WorkLogPresenter(WorkLogContract.WorkLogDetailView view,
      String worklogId, String logType, Calendar calendar) {
    this.view = view;
    this.calendar = calendar;
    this.workLogId = worklogId;
    // Unknown or empty values fall back to add: "edit_work_log" is kept, while null or "foo"
    // becomes "add_work_log".
    if (TextUtils.isEmpty(logType)) {
      this.logType = "add_work_log";
    } else {
      if ("add_work_log".equals(logType)
          || "edit_work_log".equals(logType)
          || "review_work_log".equals(logType)) {
        this.logType = logType;
      } else {
        this.logType = "add_work_log";
      }
    }
    view.setPresenter(this);
  }

  /**
   * The services are looked up here rather than in the constructor, so start() must run before any
   * load, save, upload or delete.
   */
  @Override public void start() {
    workLogDataControl =
        (WorkLogService) HQAppManager.getModuleDataControl("worklog");
    appMainDataControl =
        (AppMainService) HQAppManager.getModuleDataControl("appmain");
    if ("review_work_log".equals(logType)) {
      showReviewView();
    } else if ("edit_work_log".equals(logType)) {
      showEditView();
    } else {
      showAddView();
    }
    // In edit and review mode the log loads asynchronously, so buildRightPanel may read the view's
    // log before loadWorkLog has delivered it.
    onPanelReady();
  }

  /**
   * Indices follow the order items are added in buildRightPanel: 0 is delete and 1 is save. Review
   * hides both, edit shows both, and add shows only save.
   */
  @Override public void onPanelReady() {
    ActionBarPanel.PanelAdapter panelAdapter = buildRightPanel();
    if ("review_work_log".equals(logType)) {
      panelAdapter.setItemVisible(1, false);
      panelAdapter.setItemVisible(0, false);
    } else if ("edit_work_log".equals(logType)) {
      //修改保存删除都显示
      panelAdapter.setItemVisible(1, true);
      panelAdapter.setItemVisible(0, true);
    } else {
      //新增只有保存显示
      panelAdapter.setItemVisible(1, true);
      panelAdapter.setItemVisible(0, false);
    }
    view.setActionPanel();
  }

  private void showAddView() {
    view.setTitle("新增日程");
    WorkLog log = new WorkLog();
    if (calendar == null) {
      calendar = Calendar.getInstance();
    }
    Calendar startTime = Calendar.getInstance();
    // Keeps the chosen day but takes the hour and minute from now. A chosen day with the time now
    // at 14:25 gives a start of 14:25 and an end of 15:25 on that day.
    calendar.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY));
    calendar.set(Calendar.MINUTE, startTime.get(Calendar.MINUTE));
    // Times are stored as millisecond strings, which isTimeValid parses back with Long.parseLong.
    log.startDate = String.valueOf(calendar.getTimeInMillis());
    // Calendar.add carries into the next day, so a start at 23:30 gets an end of 00:30 on the
    // following day.
    calendar.add(Calendar.HOUR_OF_DAY, 1);
    log.endDate = String.valueOf(calendar.getTimeInMillis());
    view.setData(log);
    view.enablePosition(true);
    view.enableEdit(true);
  }

  private void showEditView() {
    view.setTitle("编辑日程");
    loadWorkLog().subscribe(new Subscriber<WorkLog>() {
      @Override public void onCompleted() {

      }

      // Any load failure closes the screen with RESULT_CANCELED.
      @Override public void onError(Throwable e) {
        Log.e(TAG, e.getMessage(), e);
        view.close(Activity.RESULT_CANCELED);
      }

      @Override public void onNext(WorkLog workLog) {
        showLog(workLog);
      }

      private void showLog(WorkLog workLog) {
        view.setData(workLog);
        view.enableEdit(true);
        // A log that already has a location gets position editing turned off, so the location set
        // earlier stays fixed while other fields can be edited.
        if (!TextUtils.isEmpty(workLog.location)) {
          view.enablePosition(false);
        } else {
          view.enablePosition(true);
        }
      }
    });
  }

  private void showReviewView() {
    view.setTitle("查看日程");
    loadWorkLog().subscribe(new Subscriber<WorkLog>() {
      @Override public void onCompleted() {

      }

      @Override public void onError(Throwable e) {
        view.close(Activity.RESULT_CANCELED);
      }

      @Override public void onNext(WorkLog workLog) {
        showLog(workLog);
      }

      private void showLog(WorkLog workLog) {
        view.setData(workLog);
        // Review mode shows the data with editing turned off and leaves position editing as the
        // view has it.
        view.enableEdit(false);
      }
    });
  }

  @Override public void stop() {

  }

  private ActionBarPanel.PanelAdapter buildRightPanel() {
    WorkLog log = view.getWorkLog();
    ActionBarPanel.PanelAdapter panel = view.getRightPanelAdapter();
    // Delete is always blue. Save is blue only when the log has a title and a type, and dark grey
    // otherwise.
    panel.addItem(null, "删除", Color.rgb(0, 164, 255));
    panel.addItem(null, "保存", isValidWorkLog(log) ? Color.rgb(0, 164, 255) : Color.rgb(0x33, 0x33, 0x33));
    return panel;
  }

  public void saveWorkLog() {
    WorkLog log = view.getWorkLog();
    // An invalid log returns silently. Times must satisfy end > start strictly, so equal start and
    // end times are rejected with a message.
    if (!isValidWorkLog(log)) {
      return;
    }
    if (!isTimeValid(log)) {
      view.showMessage("开始时间不能在结束时间之后！");
      return;
    }

    // The steps are: show progress on the main thread, wait for the merged image list, set it as
    // imageUrl, then flatMap into the remote save. uploadImages() is called while the chain is
    // built, so the view's image list is read at that moment.
    Observable.just(log)
        .observeOn(AndroidSchedulers.mainThread())
        .map(showProgress())
        .zipWith(uploadImages(), collectImages())
        .flatMap(saveRemote())
        .subscribeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<String>() {
          // Editing is not re-enabled on success, because onNext has already closed the screen.
          @Override public void onCompleted() {
            submitting = false;
          }

          // A failed upload or save re-enables editing and shows the error text, letting the user
          // retry.
          @Override public void onError(Throwable e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
            view.enableEdit(true);
            view.dismissDialog();
            view.showMessage(e.getMessage());
            submitting = false;
          }

          @Override public void onNext(String message) {
            onSaved(message);
          }

          private void onSaved(String tip) {
            view.dismissDialog();
            view.showMessage(tip);
            view.close(Activity.RESULT_OK);
          }
        });
  }

  @Override public void onTitleChanged(String title) {
    // The dialog and the flag are set on the main thread before the remote call is made on the
    // computation scheduler.
    Observable.just(title)
        .observeOn(AndroidSchedulers.mainThread())
        .map(new Func1<String, String>() {
          @Override public String call(String title) {
            view.showDialog();
            uploading = true;
            return title;
          }
        })
        .observeOn(Schedulers.computation())
        .flatMap(deleteRemote())
        .subscribeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<String>() {
          @Override public void onCompleted() {
            uploading = false;
          }

          @Override public void onError(Throwable e) {
            Log.e(TAG, e.getMessage(), e);
            view.dismissDialog();
            view.showMessage(e.getMessage());
            uploading = false;
          }

          @Override public void onNext(String message) {
            onDone(message);
          }

          private void onDone(String message) {
            view.dismissDialog();
            view.showMessage(message);
            view.close(Activity.RESULT_OK);
          }
        });
  }

  @Override public void onPanelAction(ActionBarPanel.PanelType type, int position) {
    if (type == ActionBarPanel.PanelType.LEFT) {
      WorkLog log = view.getWorkLog();
      // Back press asks for confirmation only when adding a non-empty log. In any other case it
      // closes with RESULT_CANCELED.
      if (!log.isEmpty() && "add_work_log".equals(logType)) {
        view.showConfromCloseDialog();
      } else {
        view.close(Activity.RESULT_CANCELED);
      }
      return;
    }
    switch (position) {
      case 0:
        if (!uploading) {
          //删除
          view.showConfromDeleteDialog();
        }
        break;
      case 1:
        if (!submitting) {
          //保存
          saveWorkLog();
        }
        break;
    }
  }

  private boolean isValidWorkLog(WorkLog log) {
    // A log is valid only when both title and noteType are non-empty.
    return !(TextUtils.isEmpty(log.title) || TextUtils.isEmpty(log.noteType));
  }

  private boolean isTimeValid(WorkLog log) {
    // A non-numeric date string makes parseLong throw, and that exception escapes saveWorkLog.
    long start = Long.parseLong(log.startDate);
    long end = Long.parseLong(log.endDate);
    return end > start;
  }

  private Func1<WorkLog, WorkLog> showProgress() {
    return new Func1<WorkLog, WorkLog>() {
      @Override public WorkLog call(WorkLog log) {
        view.showDialog();
        submitting = true;
        view.enableEdit(false);
        return log;
      }
    };
  }

  private Func2<WorkLog, List<String>, WorkLog> collectImages() {
    return new Func2<WorkLog, List<String>, WorkLog>() {
      @Override public WorkLog call(WorkLog log, List<String> images) {
        // Overwrites whatever imageUrl the view's log held with the merged uploaded and remote
        // list.
        log.imageUrl = images;
        return log;
      }
    };
  }

  private Func1<WorkLog, Observable<String>> saveRemote() {
    return new Func1<WorkLog, Observable<String>>() {
      @Override public Observable<String> call(final WorkLog log) {
        return saveWorkLogRemote(log);
      }
    };
  }

  private Func1<String, Observable<String>> deleteRemote() {
    return new Func1<String, Observable<String>>() {
      @Override public Observable<String> call(String id) {
        return deleteWorkLogRemote(id);
      }
    };
  }

  /**
   * The dialog is shown on the main thread, the fetch runs on the computation scheduler, and the
   * dialog is dismissed on the main thread before the subscriber sees the log. On error the
   * dismiss step is skipped, and both subscribers close the screen instead.
   */
  private Observable<WorkLog> loadWorkLog() {
    return Observable.just(workLogId)
        .observeOn(AndroidSchedulers.mainThread())
        .map(new Func1<String, String>() {
          @Override public String call(String id) {
            view.showDialog();
            return id;
          }
        })
        .observeOn(Schedulers.computation())
        .flatMap(new Func1<String, Observable<WorkLog>>() {
          @Override public Observable<WorkLog> call(String id) {
            return fetchWorkLog(id);
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .map(new Func1<WorkLog, WorkLog>() {
          @Override public WorkLog call(WorkLog workLog) {
            view.dismissDialog();
            return workLog;
          }
        });
  }

  private Observable<List<String>> uploadImages() {
    // Entries are split by isLocalFile. With an existing file path, a URL string and "", the local
    // list holds the path, the remote list holds the URL, and "" is dropped.
    String[] imageList = view.getImageList();
    // 提取远程图片
    Observable<List<String>> remotes = Observable.from(imageList)
        .filter(new Func1<String, Boolean>() {
          @Override public Boolean call(String s) {
            return !(TextUtils.isEmpty(s) || isLocalFile(s));
          }
        })
        .toList();

    // 选出本地图片并上传
    return Observable.from(imageList)
        .filter(new Func1<String, Boolean>() {
          @Override public Boolean call(String s) {
            return isLocalFile(s);
          }
        })
        .subscribeOn(Schedulers.computation())
        .toList()
        .flatMap(new Func1<List<String>, Observable<List<String>>>() {
          @Override public Observable<List<String>> call(List<String> strings) {
            return uploadImageList(strings);
          }
        })
        .zipWith(remotes, new Func2<List<String>, List<String>, List<String>>() {
          // The result lists uploaded local images first, then remote ones, so the view's original
          // order is not kept.
          @Override public List<String> call(List<String> imageList, List<String> remoteList) {
            // 合并远程图片及上传成功本地图片
            List<String> result = new ArrayList<String>();
            if (imageList != null) {
              result.addAll(imageList);
            }
            if (remoteList != null) {
              result.addAll(remoteList);
            }
            return result;
          }
        });
  }

  private Observable<List<String>> uploadImageList(final List<String> images) {
    // Images are uploaded only when the list is non-empty.
    Log.i(TAG, "imageList:" + images.size());
    return Observable.unsafeCreate(new Observable.OnSubscribe<List<String>>() {
      @Override public void call(final Subscriber<? super List<String>> subscriber) {
        subscriber.onStart();

        if (images == null || images.isEmpty()) {
          // An empty list emits null rather than an empty list; the zip step in uploadImages skips
          // a null list.
          subscriber.onNext(null);
          subscriber.onCompleted();
          return;
        }

        appMainDataControl.uploadImages(images, new ModuleLifecycle.ModuleResultCallback() {
          @Override public void onResult(int result, String message, Object data, Object attachData) {
            ZALog.d(TAG, "upload result = " + result + " body = " + data + " attachdata = " + attachData);
            // A result of 0 means success, and data is read as the list of uploaded image
            // addresses; any other result fails the whole save chain.
            if (result == 0) {
              List<String> uploadImageList = (List<String>) data;
              List<String> uiImageList = (List<String>) attachData;
              subscriber.onNext(uploadImageList);
              subscriber.onCompleted();
            } else {
              subscriber.onError(new Exception("上传失败"));
            }
          }

          @Override public boolean isCancelled() {
            return false;
          }
        });
      }
    });
  }

  private boolean isLocalFile(String path) {
    // Anything that is not an existing file is treated as remote, including a local path whose
    // file has been deleted.
    if (TextUtils.isEmpty(path)) {
      return false;
    }
    File imgFile = new File(path);
    return imgFile.exists();
  }

  private Observable<String> saveWorkLogRemote(final WorkLog log) {
    return Observable.create(new Observable.OnSubscribe<String>() {
      @Override public void call(final Subscriber<? super String> subscriber) {
        workLogDataControl.saveWorkLog(log, new ModuleLifecycle.ModuleResultCallback() {
          @Override public void onResult(int result, String message, Object data, Object attachData) {
            // On success the service's message is emitted and later shown as the save
            // confirmation; otherwise it becomes the error text.
            if (result == 0) {
              subscriber.onNext(message);
              subscriber.onCompleted();
            } else {
              subscriber.onError(new Throwable(message));
            }
          }

          @Override public boolean isCancelled() {
            return false;
          }
        });
      }
    });
  }

  private Observable<WorkLog> fetchWorkLog(final String workLogId) {
    return Observable.create(new Action1<Emitter<WorkLog>>() {
      @Override public void call(final Emitter<WorkLog> emitter) {
        workLogDataControl.loadWorkLogDetail(workLogId, new ModuleLifecycle.ModuleResultCallback() {
          @Override public void onResult(int result, String message, Object data, Object attachData) {
            WorkLog log = (WorkLog) data;
            // Success also requires non-null data, so a 0 result with no log still fails the load.
            if (result == 0 && log != null) {
              emitter.onNext(log);
              emitter.onCompleted();
            } else {
              emitter.onError(new Throwable(message));
            }
          }

          @Override public boolean isCancelled() {
            return false;
          }
        });
      }
    }, Emitter.BackpressureMode.LATEST);
  }

  private Observable<String> deleteWorkLogRemote(final String id) {
    return Observable.create(new Action1<Emitter<String>>() {
      @Override public void call(final Emitter<String> emitter) {
        workLogDataControl.deleteWorkLog(id, new ModuleLifecycle.ModuleResultCallback() {
          @Override public void onResult(int result, String message, Object data, Object attachData) {
            // On success the service's message is emitted and shown by onDone before the screen
            // closes.
            if (result == 0) {
              emitter.onNext(message);
              emitter.onCompleted();
            } else {
              emitter.onError(new Exception(message));
            }
          }

          @Override public boolean isCancelled() {
            return false;
          }
        });
      }
    }, Emitter.BackpressureMode.LATEST);
  }
}
