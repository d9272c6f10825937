/*
 * Turns proximity sensor readings into Float events sent through the inherited dispatcher. The
 * constructor looks up the default proximity sensor, and register and unregister attach or detach
 * this listener at normal rate. On a device without the sensor, both calls do nothing and no
 * events are sent.
 */
package ru.tellevan.android.beam.call;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.ui.events.ProximityEventDispatcher;

public class ProximitySensor extends ProximityEventDispatcher implements
		SensorEventListener {

	private SensorManager mSensorManager;
	private Sensor mSensor;

	public ProximitySensor(Context context) {
		// "sensor" is the value of Context.SENSOR_SERVICE.
		mSensorManager = (SensorManager) context.getSystemService("sensor");
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Has to be implemented but not needed
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// For a proximity sensor, values[0] is the distance in centimetres.
		float value = event.values[0];
		dispatchEvent(new Event<Float>(Float.valueOf(value)));
	}

	public void register() {
		if (mSensor != null) {
			mSensorManager.registerListener(this, mSensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public void unregister() {
		if (mSensor != null) {
			mSensorManager.unregisterListener(this);
		}
	}

}
