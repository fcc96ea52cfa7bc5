package com.sollevel.osplugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.sollevel.constants.EnumActivityType;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.DeviceMovingEvent;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.util.ActivityDetectionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityDetectionTest {

    private static Intent update(DetectedActivity... activities) {
        Intent intent = new Intent();
        intent.putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT",
                new ActivityRecognitionResult(Arrays.asList(activities), 1000L, 500L));
        return intent;
    }

    @Test
    public void reportsWhetherTheDeviceIsMovingFromTheUpdatesItReceives() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityDetectionUtil.init(context);
        final List<Boolean> moving = new ArrayList<>();
        OMEventReceiver<DeviceMovingEvent> receiver = new OMEventReceiver<DeviceMovingEvent>() {
            @Override
            public void onEvent(DeviceMovingEvent event) {
                moving.add(event.isMoving());
            }
        };
        EventCenter.getInstance().subscribe(DeviceMovingEvent.class, receiver);
        ActivityDetection.ActivityDetectionService service =
                Robolectric.setupService(ActivityDetection.ActivityDetectionService.class);

        service.onHandleIntent(update(new DetectedActivity(DetectedActivity.IN_VEHICLE, 70),
                new DetectedActivity(DetectedActivity.STILL, 30)));
        assertTrue(ActivityDetectionUtil.isMoving());
        assertEquals(EnumActivityType.IN_VEHICLE, ActivityDetectionUtil.getLastDetectedActivity().getActivityType());

        // Walking does not count as moving by default; a vehicle second at 40 does.
        service.onHandleIntent(update(new DetectedActivity(DetectedActivity.WALKING, 60),
                new DetectedActivity(DetectedActivity.STILL, 40)));
        assertFalse(ActivityDetectionUtil.isMoving());
        service.onHandleIntent(update(new DetectedActivity(DetectedActivity.STILL, 45),
                new DetectedActivity(DetectedActivity.IN_VEHICLE, 40)));
        assertTrue(ActivityDetectionUtil.isMoving());
        assertEquals(Arrays.asList(true, false, true), moving);
        EventCenter.getInstance().unsubscribe(receiver);
    }
}
