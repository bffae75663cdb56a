/*
 * Defines the value types that the static configuration is built from. A Launcher describes what a
 * home or menu entry opens and holds enough to build its fragment; a Hotline is either one
 * dialable number or a group of labelled numbers. Launchers are set up with chained builder calls
 * and are passed between activities as Serializable extras. GroupEntity is Parcelable and writes
 * its two strings in a fixed order.
 */
package com.valtevex.appcore;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The shapes of the app's configuration: home launchers and hotlines. StaticConfig holds the
 * values.
 */
public class ConfigInfo
{
	/**
	 * One home launcher or sliding-menu entry. Launch types: 7 an activity, 21 a tab of
	 * ContentWithTabsActivity, 35 a fragment in ContentOnlyFragActivity, 42 the locator picker,
	 * anything else an action MainActivity handles by name (share, rate).
	 */
	public static class Launcher implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private final String name, label;
		private final int drawableResID, launchType;
		private final boolean counter;
		/**
		 * -1 means no tab; 0 is the init value when initValue is never called.
		 */
		private int associatedTabID = -1, extraFragmentInitValue = 0;
		private Class<?> associatedActivity;
		private Class<? extends MyFragment> associatedFragment;

		public Launcher(String name, String label, int drawableResID, int launchType, boolean counter)
		{
			this.name = name;
			this.label = label;
			this.drawableResID = drawableResID;
			this.launchType = launchType;
			this.counter = counter;
		}

		/** For type 21: the tab, and the fragment shown in it. */
		Launcher tab(int tabID, Class<? extends MyFragment> fragment)
		{
			associatedTabID = tabID;
			associatedFragment = fragment;
			// Returning this lets the calls chain, as in new Launcher(...).tab(id,
			// fragmentClass).initValue(-2).
			return this;
		}

		/** For type 35: the fragment shown. */
		Launcher fragment(Class<? extends MyFragment> fragment)
		{
			associatedFragment = fragment;
			return this;
		}

		/** The value handed to the fragment as its initExtraInt. */
		Launcher initValue(int value)
		{
			extraFragmentInitValue = value;
			return this;
		}

		public String getName() { return name; }
		public String getLabel() { return label; }
		public int getDrawableResID() { return drawableResID; }
		public int getLaunchType() { return launchType; }
		public boolean hasCounter() { return counter; }
		public int getAssociatedTabID() { return associatedTabID; }
		public int getExtraFragmentInitValue() { return extraFragmentInitValue; }
		public Class<?> getAssociatedActivity() { return associatedActivity; }

		/** A new instance of this launcher's fragment, with its initExtraInt set. */
		public MyFragment createFragment(int initValue)
		{
			try
			{
				// newInstance needs a public no-argument constructor on the fragment class.
				MyFragment f = associatedFragment.newInstance();
				// initExtraInt is set directly on the new instance, before the fragment is
				// attached anywhere.
				f.initExtraInt = initValue;
				return f;
			}
			catch (Exception e)
			{
				// Any failure ends up here, wrapped with the launcher's name, including a launcher
				// with no fragment class set, which raises a NullPointerException.
				throw new IllegalStateException("No fragment for launcher " + name, e);
			}
		}
	}

	/** A hotline: one number, or a group of numbers to pick from. */
	public static class Hotline
	{
		private final String name, label, number;
		private final ArrayList<GroupEntity> group;

		public Hotline(String name, String label, String number)
		{
			this.name = name;
			this.label = label;
			this.number = number;
			// In the single-number form the group stays null, so isGroup reports false.
			this.group = null;
		}

		public Hotline(String name, String label, ArrayList<GroupEntity> group)
		{
			this.name = name;
			this.label = label;
			// In the group form the number is null, so getNumber is only useful after isGroup
			// returns false.
			this.number = null;
			this.group = group;
		}

		public String getName() { return name; }
		public String getLabel() { return label; }
		public String getNumber() { return number; }
		public boolean isGroup() { return group != null; }
		public ArrayList<GroupEntity> getGroup() { return group; }

		/** One labelled number of a hotline group. */
		public static class GroupEntity implements Parcelable
		{
			private final String label, number;

			public GroupEntity(String label, String number)
			{
				this.label = label;
				this.number = number;
			}

			public String getLabel() { return label; }
			public String getNumber() { return number; }

			/**
			 * 0 means the parcel carries no file descriptors.
			 */
			public int describeContents() { return 0; }

			public void writeToParcel(Parcel dest, int flags)
			{
				dest.writeString(label);
				dest.writeString(number);
			}

			public static final Parcelable.Creator<GroupEntity> CREATOR = new Parcelable.Creator<GroupEntity>()
			{
				public GroupEntity createFromParcel(Parcel in)
				{
					// Reads the label, then the number, the order in which writeToParcel writes
					// them; the two methods must stay in step.
					return new GroupEntity(in.readString(), in.readString());
				}

				public GroupEntity[] newArray(int size)
				{
					return new GroupEntity[size];
				}
			};
		}
	}
}
